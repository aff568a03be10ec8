/*
 * Sets HistoryFragment's TabLayout and ViewPager fields from the inflated view by id, each one
 * required and type-checked. unbind clears both fields and the stored fragment.
 */
package com.example.lwyread.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class HistoryFragment_ViewBinding<T extends HistoryFragment> implements Unbinder {
  protected T target;

  public HistoryFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTab = finder.findRequiredViewAsType(source, R.id.tab_FindFragment_title, "field 'mTab'", TabLayout.class);
    target.mPager = finder.findRequiredViewAsType(source, R.id.vp_FindFragment_pager, "field 'mPager'", ViewPager.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Unbinding twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTab = null;
    target.mPager = null;

    this.target = null;
  }
}
