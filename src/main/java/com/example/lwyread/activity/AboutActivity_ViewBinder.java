/*
 * Butter Knife entry point for AboutActivity: bind passes the finder, activity and source to a new
 * AboutActivity_ViewBinding and returns it as the Unbinder.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutActivity_ViewBinder implements ViewBinder<AboutActivity> {
  @Override
  public Unbinder bind(final Finder finder, final AboutActivity target, Object source) {
    return new AboutActivity_ViewBinding<>(target, finder, source);
  }
}
