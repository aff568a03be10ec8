/*
 * Hands ButterKnife an ErrorBackActivity_ViewBinding for the given activity and source; unbinding
 * it clears the views and click listeners.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ErrorBackActivity_ViewBinder implements ViewBinder<ErrorBackActivity> {
  @Override public Unbinder bind(Finder finder, ErrorBackActivity target, Object source) {
    return new ErrorBackActivity_ViewBinding<>(target, finder, source);
  }
}
