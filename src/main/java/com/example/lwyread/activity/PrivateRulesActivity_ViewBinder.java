/*
 * Butter Knife entry point for PrivateRulesActivity. bind builds a
 * PrivateRulesActivity_ViewBinding, which looks up the views at once and is returned as the
 * Unbinder.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PrivateRulesActivity_ViewBinder implements ViewBinder<PrivateRulesActivity> {
  @Override public Unbinder bind(Finder finder, PrivateRulesActivity target, Object source) {
    return new PrivateRulesActivity_ViewBinding<>(target, finder, source);
  }
}
