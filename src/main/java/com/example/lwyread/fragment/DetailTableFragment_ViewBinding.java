/*
 * Fills DetailTableFragment's five TextView fields from the inflated view and later clears them.
 * The constructor looks up each view by its id as a required, type-checked TextView. unbind sets
 * the fields back to null and drops the reference to the fragment.
 */
package com.example.lwyread.fragment;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class DetailTableFragment_ViewBinding<T extends DetailTableFragment> implements Unbinder {
  protected T target;

  public DetailTableFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mName = finder.findRequiredViewAsType(source, R.id.tv_detailTable_name, "field 'mName'", TextView.class);
    target.mSize = finder.findRequiredViewAsType(source, R.id.tv_detailTable_size, "field 'mSize'", TextView.class);
    target.mVersion = finder.findRequiredViewAsType(source, R.id.tv_detailTable_version, "field 'mVersion'", TextView.class);
    target.mMtime = finder.findRequiredViewAsType(source, R.id.tv_detailTable_mtime, "field 'mMtime'", TextView.class);
    target.mPrice = finder.findRequiredViewAsType(source, R.id.tv_detailTable_price, "field 'mPrice'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first call ends by setting target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mName = null;
    target.mSize = null;
    target.mVersion = null;
    target.mMtime = null;
    target.mPrice = null;

    this.target = null;
  }
}
