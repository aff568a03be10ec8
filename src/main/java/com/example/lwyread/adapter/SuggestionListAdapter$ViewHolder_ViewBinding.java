/*
 * Looks up the four text views of a suggestion row in the constructor and stores them in the
 * ViewHolder's package-visible fields, and unbind sets those fields and its own target back to
 * null. findRequiredViewAsType receives each field's name for its error message when an id is
 * missing or the view has the wrong type. unbind works once: a second call finds target null and
 * throws IllegalStateException.
 */
package com.example.lwyread.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class SuggestionListAdapter$ViewHolder_ViewBinding<T extends SuggestionListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public SuggestionListAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.tvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvReplyMsg = finder.findRequiredViewAsType(source, R.id.tv_reply_msg, "field 'tvReplyMsg'", TextView.class);
    target.tv_reply_time = finder.findRequiredViewAsType(source, R.id.tv_reply_time, "field 'tv_reply_time'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvContent = null;
    target.tvTime = null;
    target.tvReplyMsg = null;
    target.tv_reply_time = null;

    this.target = null;
  }
}
