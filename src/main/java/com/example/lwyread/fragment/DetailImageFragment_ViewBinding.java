/*
 * Fills DetailImageFragment's WebView and progress bar fields from the inflated view and clears
 * them again on unbind.
 */
package com.example.lwyread.fragment;

import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class DetailImageFragment_ViewBinding<T extends DetailImageFragment> implements Unbinder {
  protected T target;

  public DetailImageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mWebDetail = finder.findRequiredViewAsType(source, R.id.web_course_detail, "field 'mWebDetail'", WebView.class);
    target.mProgress = finder.findRequiredViewAsType(source, R.id.pb_course_detail, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebDetail = null;
    target.mProgress = null;

    this.target = null;
  }
}
