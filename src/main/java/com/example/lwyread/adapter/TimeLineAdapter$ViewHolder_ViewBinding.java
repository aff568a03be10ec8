/*
 * Fills the seven view fields of a TimeLineAdapter.ViewHolder from the row view when the binding
 * is built, and nulls the same seven fields on unbind. The binding keeps the holder in target
 * until unbind clears it, so unbind can run only once.
 */
package com.example.lwyread.adapter;

import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class TimeLineAdapter$ViewHolder_ViewBinding<T extends TimeLineAdapter.ViewHolder>
        implements Unbinder {
    protected T target;

    /**
     * Every lookup is a required one, so the row layout must contain all seven ids. The quoted
     * field names only label the error raised when a view is absent.
     */
    public TimeLineAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.stepName =
                finder.findRequiredViewAsType(source, R.id.stepName, "field 'stepName'",
                        TextView.class);
        target.stepOther =
                finder.findRequiredViewAsType(source, R.id.stepOther, "field 'stepOther'",
                        TextView.class);
        target.stepTime =
                finder.findRequiredViewAsType(source, R.id.stepTime, "field 'stepTime'",
                        TextView.class);
        // The two connector lines are found as plain Views with no type check, so any view type
        // with these ids is accepted.
        target.lineLeft = finder.findRequiredView(source, R.id.line_left, "field 'lineLeft'");
        target.lineRight = finder.findRequiredView(source, R.id.line_right, "field 'lineRight'");
        target.imgStatus =
                finder.findRequiredViewAsType(source, R.id.img_status, "field 'imgStatus'",
                        ImageView.class);
        target.viewStub =
                finder.findRequiredViewAsType(source, R.id.viewStub, "field 'viewStub'",
                        ViewStub.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.stepName = null;
        target.stepOther = null;
        target.stepTime = null;
        target.lineLeft = null;
        target.lineRight = null;
        target.imgStatus = null;
        target.viewStub = null;

        // Dropping target releases the holder and marks this binding as spent.
        this.target = null;
    }
}
