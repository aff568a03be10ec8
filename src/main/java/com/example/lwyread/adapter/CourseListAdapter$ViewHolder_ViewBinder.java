/*
 * Creates the binding that fills a CourseListAdapter.ViewHolder's view fields from a source view.
 */
package com.example.lwyread.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CourseListAdapter$ViewHolder_ViewBinder implements ViewBinder<CourseListAdapter.ViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final CourseListAdapter.ViewHolder target,
      Object source) {
    return new CourseListAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
