package com.example.lwyread.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds a SuggestionListAdapter.ViewHolder by passing the target, finder and source to a new
 * SuggestionListAdapter$ViewHolder_ViewBinding, whose constructor does the lookups and which is
 * returned as the Unbinder.
 */
public final class SuggestionListAdapter$ViewHolder_ViewBinder
    implements ViewBinder<SuggestionListAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, SuggestionListAdapter.ViewHolder target, Object source) {
    return new SuggestionListAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
