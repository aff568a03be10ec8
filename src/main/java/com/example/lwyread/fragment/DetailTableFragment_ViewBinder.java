/*
 * Gives ButterKnife a factory for DetailTableFragment: bind creates a
 * DetailTableFragment_ViewBinding, which fills the target's view fields from source.
 */
package com.example.lwyread.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DetailTableFragment_ViewBinder implements ViewBinder<DetailTableFragment> {
  @Override public Unbinder bind(Finder finder, DetailTableFragment target, Object source) {
    return new DetailTableFragment_ViewBinding<>(target, finder, source);
  }
}
