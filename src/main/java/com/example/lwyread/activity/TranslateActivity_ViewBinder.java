/*
 * Gives ButterKnife, for each TranslateActivity, a TranslateActivity_ViewBinding built from the
 * finder and source it receives, returned as the Unbinder.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TranslateActivity_ViewBinder implements ViewBinder<TranslateActivity> {
  @Override
  public Unbinder bind(Finder finder, TranslateActivity target, Object source) {
    return new TranslateActivity_ViewBinding<>(target, finder, source);
  }
}
