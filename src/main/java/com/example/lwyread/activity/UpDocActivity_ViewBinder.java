/*
 * Binds UpDocActivity's annotated views for ButterKnife by creating an UpDocActivity_ViewBinding
 * from the given target, finder and source.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UpDocActivity_ViewBinder implements ViewBinder<UpDocActivity> {
  @Override
  public Unbinder bind(Finder finder, UpDocActivity target, Object source) {
    return new UpDocActivity_ViewBinding(target, finder, source);
  }
}
