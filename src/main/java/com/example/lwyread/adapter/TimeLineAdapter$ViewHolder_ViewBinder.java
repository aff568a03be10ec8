/*
 * Gives ButterKnife a factory for TimeLineAdapter.ViewHolder: bind passes the finder, holder and
 * root view to a new binding, which does the lookups.
 */
package com.example.lwyread.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimeLineAdapter$ViewHolder_ViewBinder implements ViewBinder<TimeLineAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TimeLineAdapter.ViewHolder target, Object source) {
    return new TimeLineAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
