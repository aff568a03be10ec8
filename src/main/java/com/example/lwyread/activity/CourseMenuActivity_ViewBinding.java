/*
 * Fills the toolbar, container and title fields of CourseMenuActivity from the layout, and a
 * missing view makes binding throw. None of the three views gets a listener, so unbind only nulls
 * the fields.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class CourseMenuActivity_ViewBinding<T extends CourseMenuActivity> implements Unbinder {
  protected T target;

  public CourseMenuActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    target.mFrmLytDetailContainer = finder.findRequiredViewAsType(source, R.id.frmLyt_menuCourse_container, "field 'mFrmLytDetailContainer'", FrameLayout.class);
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means bindings were already cleared, so unbind works only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mFrmLytDetailContainer = null;
    target.mTitle = null;

    this.target = null;
  }
}
