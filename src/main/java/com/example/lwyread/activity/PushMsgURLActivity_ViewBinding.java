/*
 * Fills PushMsgURLActivity's title, toolbar and web view fields from the views of the given
 * source, and sets them back to null on unbind. findRequiredViewAsType throws when an id is absent
 * or has another view type, and names the field in that error.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class PushMsgURLActivity_ViewBinding<T extends PushMsgURLActivity> implements Unbinder {
  protected T target;

  public PushMsgURLActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    target.mWvHot = finder.findRequiredViewAsType(source, R.id.wv_hot_activity, "field 'mWvHot'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A binding can be cleared only once: the second unbind sees target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mToolbar = null;
    target.mWvHot = null;

    this.target = null;
  }
}
