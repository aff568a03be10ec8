/*
 * Fills the four view fields of a CourseListAdapter.ViewHolder from its row by id, failing through
 * the Finder if any id is missing, and nulls them on unbind. A second unbind throws
 * IllegalStateException, because target has already been cleared.
 */
package com.example.lwyread.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class CourseListAdapter$ViewHolder_ViewBinding<T extends CourseListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public CourseListAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mIvCourseThumb = finder.findRequiredViewAsType(source, R.id.iv_course_thumb, "field 'mIvCourseThumb'", ImageView.class);
    target.mTvCourseTitle = finder.findRequiredViewAsType(source, R.id.tv_course_title, "field 'mTvCourseTitle'", TextView.class);
    // The id is spelled tv_course_stauts, and it must match the layout exactly.
    target.mTvCourseStatus = finder.findRequiredViewAsType(source, R.id.tv_course_stauts, "field 'mTvCourseStatus'", TextView.class);
    target.mLLStatus = finder.findRequiredViewAsType(source, R.id.lnrLyt_course_status, "field 'mLLStatus'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvCourseThumb = null;
    target.mTvCourseTitle = null;
    target.mTvCourseStatus = null;
    target.mLLStatus = null;

    // Cleared after the fields, so that any further unbind is rejected.
    this.target = null;
  }
}
