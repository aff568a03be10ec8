/*
 * Butter Knife entry point for DocTransHisActivity: bind creates a DocTransHisActivity_ViewBinding
 * for the activity and returns it as the Unbinder.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DocTransHisActivity_ViewBinder implements ViewBinder<DocTransHisActivity> {
  @Override
  public Unbinder bind(final Finder finder, final DocTransHisActivity target, Object source) {
    return new DocTransHisActivity_ViewBinding<>(target, finder, source);
  }
}
