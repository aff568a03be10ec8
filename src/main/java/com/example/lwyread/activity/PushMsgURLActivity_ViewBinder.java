package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife entry point for PushMsgURLActivity. bind builds a PushMsgURLActivity_ViewBinding,
 * which looks up the views at once and serves as the Unbinder.
 */
public final class PushMsgURLActivity_ViewBinder implements ViewBinder<PushMsgURLActivity> {
  @Override public Unbinder bind(Finder finder, PushMsgURLActivity target, Object source) {
    return new PushMsgURLActivity_ViewBinding<>(target, finder, source);
  }
}
