/*
 * Creates the ButterKnife binding that fills DLFragment's view fields from the given view source.
 */
package com.example.lwyread.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DLFragment_ViewBinder implements ViewBinder<DLFragment> {
  @Override public Unbinder bind(Finder finder, DLFragment target, Object source) {
    return new DLFragment_ViewBinding<>(target, finder, source);
  }
}
