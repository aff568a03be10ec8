/*
 * Binds the two text views of ErrorBackActivity and attaches one click listener to the read button
 * and one to the copy button. Both listeners forward to the activity's click method. The button
 * views are kept so unbind can remove the listeners, after which the buttons no longer reach the
 * activity through them.
 */
package com.example.lwyread.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class ErrorBackActivity_ViewBinding<T extends ErrorBackActivity>implements Unbinder {
  protected T target;

  private View viewBtnRead;

  private View viewBtnCopy;

  public ErrorBackActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tv_src = finder.findRequiredViewAsType(source, R.id.tv_src, "field 'tv_src'", TextView.class);
    target.tv_target = finder.findRequiredViewAsType(source, R.id.tv_target, "field 'tv_target'", TextView.class);
    view = finder.findRequiredView(source, R.id.btn_read, "method 'click'");
    viewBtnRead = view;
    // Each DebouncingOnClickListener passes the click on to doClick; both call the same method,
    // which tells the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_copy, "method 'click'");
    viewBtnCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // Throws on a second call, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_src = null;
    target.tv_target = null;

    viewBtnRead.setOnClickListener(null);
    viewBtnRead = null;
    viewBtnCopy.setOnClickListener(null);
    viewBtnCopy = null;

    this.target = null;
  }
}
