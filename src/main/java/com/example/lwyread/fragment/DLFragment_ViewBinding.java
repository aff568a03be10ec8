/*
 * Looks up DLFragment's seven view fields by id when binding and clears them on unbind.
 */
package com.example.lwyread.fragment;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class DLFragment_ViewBinding<T extends DLFragment> implements Unbinder {
  protected T target;

  /**
   * Each field is found by id and cast to its widget type; findRequiredViewAsType throws if a view
   * is missing, naming the quoted field in its message.
   */
  public DLFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mDlName = finder.findRequiredViewAsType(source, R.id.tv_dl_name, "field 'mDlName'", TextView.class);
    target.mDlSize = finder.findRequiredViewAsType(source, R.id.tv_dl_size, "field 'mDlSize'", TextView.class);
    target.mDlLocalVersion = finder.findRequiredViewAsType(source, R.id.tv_dl_localVersion, "field 'mDlLocalVersion'", TextView.class);
    target.mDlWebVersion = finder.findRequiredViewAsType(source, R.id.tv_dl_webVersion, "field 'mDlWebVersion'", TextView.class);
    target.mDlRate = finder.findRequiredViewAsType(source, R.id.tv_dl_rate, "field 'mDlRate'", TextView.class);
    target.mBtnDlPause = finder.findRequiredViewAsType(source, R.id.btn_dl_pause, "field 'mBtnDlPause'", Button.class);
    target.mDlProgress = finder.findRequiredViewAsType(source, R.id.pb_dl_progress, "field 'mDlProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind nulls every bound field and then the target, so a second call finds target null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDlName = null;
    target.mDlSize = null;
    target.mDlLocalVersion = null;
    target.mDlWebVersion = null;
    target.mDlRate = null;
    target.mBtnDlPause = null;
    target.mDlProgress = null;

    this.target = null;
  }
}
