/*
 * Fills the five view fields of a TransHistoryAdapter.ViewHolder from the row view, then nulls
 * them again on unbind. The binding keeps the holder in target until unbind clears it.
 */
package com.example.lwyread.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class TransHistoryAdapter$ViewHolder_ViewBinding<T extends TransHistoryAdapter.ViewHolder>
        implements Unbinder {
    protected T target;

    /**
     * Every lookup is required, so item_trans_history must contain all five ids, and the title
     * field is read from the tv_msg_title id.
     */
    public TransHistoryAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.tvTitle =
                finder.findRequiredViewAsType(source, R.id.tv_msg_title, "field 'tvTitle'",
                        TextView.class);
        target.tvContent =
                finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'",
                        TextView.class);
        target.tvTime =
                finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'",
                        TextView.class);
        target.tvStatus =
                finder.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'",
                        TextView.class);
        target.iv_trans_doc =
                finder.findRequiredViewAsType(source, R.id.iv_trans_doc, "field 'iv_trans_doc'",
                        ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time throws here because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.tvContent = null;
        target.tvTime = null;
        target.tvStatus = null;
        target.iv_trans_doc = null;

        // Clearing target releases the holder, and any further unbind call fails.
        this.target = null;
    }
}
