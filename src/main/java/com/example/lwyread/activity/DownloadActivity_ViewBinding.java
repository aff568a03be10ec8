/*
 * Fills the four annotated view fields of DownloadActivity by resource id and clears them on
 * unbind. findRequiredViewAsType throws when a view is missing or has the wrong type, and its
 * message names the field. The target is held only until unbind.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;
import com.example.lwyread.view.XListView;

public class DownloadActivity_ViewBinding<T extends DownloadActivity>implements Unbinder {
  protected T target;

  public DownloadActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mBack = finder.findRequiredViewAsType(source, R.id.iv_common_sth_left, "field 'mBack'", ImageView.class);
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    target.mXListView = finder.findRequiredViewAsType(source, R.id.xlv_courseList_download, "field 'mXListView'", XListView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBack = null;
    target.mTitle = null;
    target.mToolbar = null;
    target.mXListView = null;

    this.target = null;
  }
}
