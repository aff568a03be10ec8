/*
 * Hands out the bindings for a HotActivity by building a HotActivity_ViewBinding from the given
 * finder and source.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * HotActivity 的视图绑定器
 */

public final class HotActivity_ViewBinder implements ViewBinder<HotActivity> {
    @Override
    public Unbinder bind(Finder finder, HotActivity target, Object source) {
        return new HotActivity_ViewBinding<HotActivity>(target, finder, source);
    }
}
