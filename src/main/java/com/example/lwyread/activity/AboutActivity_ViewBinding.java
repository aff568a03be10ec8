/*
 * Wires the three TextViews of AboutActivity into its fields and sends clicks on the website and
 * phone views to its onClick. The constructor does every lookup at once, and a required view that
 * is missing from the layout stops binding with an exception. unbind reverses this by nulling the
 * fields and listeners, and it may run only once.
 */
package com.example.lwyread.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can still detach the website view's listener after the activity field has been
   * cleared.
   */
  private View view2131689647;

  private View view2131689648;

  public AboutActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.tv_about_website, "field 'mTvAboutWebsite' and method 'onClick'");
    target.mTvAboutWebsite = finder.castView(view, R.id.tv_about_website, "field 'mTvAboutWebsite'", TextView.class);
    view2131689647 = view;
    // The debouncing listener ignores further taps until it re-enables on the main thread, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_about_phone, "field 'mTvAboutPhone' and method 'onClick'");
    target.mTvAboutPhone = finder.castView(view, R.id.tv_about_phone, "field 'mTvAboutPhone'", TextView.class);
    view2131689648 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The version text has no listener, so unbind only needs to null its field.
    target.mTvAboutVersion = finder.findRequiredViewAsType(source, R.id.tv_about_version, "field 'mTvAboutVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws instead of touching
    // views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvAboutWebsite = null;
    target.mTvAboutPhone = null;
    target.mTvAboutVersion = null;

    view2131689647.setOnClickListener(null);
    view2131689647 = null;
    view2131689648.setOnClickListener(null);
    view2131689648 = null;

    this.target = null;
  }
}
