/*
 * Butter Knife entry point for CourseMenuActivity: bind builds a CourseMenuActivity_ViewBinding
 * for the activity and returns it as the Unbinder.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CourseMenuActivity_ViewBinder implements ViewBinder<CourseMenuActivity> {
  @Override
  public Unbinder bind(final Finder finder, final CourseMenuActivity target, Object source) {
    return new CourseMenuActivity_ViewBinding<>(target, finder, source);
  }
}
