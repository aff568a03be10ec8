/*
 * Binds PersonalActivity's tv_perimit_user2 field to its required TextView on construction and
 * keeps the target so unbind can null that field; a second unbind finds no target and throws
 * IllegalStateException.
 */
package com.example.lwyread.activity;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class PersonalActivity_ViewBinding<T extends PersonalActivity> implements Unbinder {
  protected T target;

  public PersonalActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.tv_perimit_user2 = finder.findRequiredViewAsType(source, R.id.tv_perimit_user2, "field 'tv_perimit_user2'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_perimit_user2 = null;

    this.target = null;
  }
}
