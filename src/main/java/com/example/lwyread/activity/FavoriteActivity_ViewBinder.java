/*
 * Hands ButterKnife a FavoriteActivity_ViewBinding for the given activity and source; unbinding
 * that object clears the bound view fields.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FavoriteActivity_ViewBinder implements ViewBinder<FavoriteActivity> {
  @Override public Unbinder bind(Finder finder, FavoriteActivity target, Object source) {
    return new FavoriteActivity_ViewBinding<>(target, finder, source);
  }
}
