/*
 * Gives ButterKnife a factory for TransHistoryAdapter.ViewHolder: bind passes the finder, holder
 * and root view to a new binding, which does the lookups.
 */
package com.example.lwyread.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TransHistoryAdapter$ViewHolder_ViewBinder implements ViewBinder<TransHistoryAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TransHistoryAdapter.ViewHolder target, Object source) {
    return new TransHistoryAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
