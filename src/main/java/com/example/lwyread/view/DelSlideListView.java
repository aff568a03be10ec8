/*
 * Passes every touch through a GestureDetector before the ListView sees it. A horizontal fling
 * reveals or hides a row's last child, and a single tap hides it. At most one revealed view is
 * tracked, in mShown, so revealing a new row hides the previous one first. When the detector
 * consumes an event, the list receives a cancel instead, so it drops its own press or scroll
 * state.
 */
package com.example.lwyread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.lwyread.Interface.OnDeleteListioner;

/**
 * A ListView whose rows can be swiped to the left to show their delete button, which is the
 * row's last child (hidden in the row layout). The listener decides which rows may show it
 * (isCandelete) and hears onBack when it is hidden again by a swipe to the right or a tap.
 * Clicking the button itself is the adapter's business.
 */
public class DelSlideListView extends ListView {
    /**
     * Measured in raw pixels, not dp, so the threshold covers less physical distance on denser
     * screens.
     */
    private static final int MIN_FLING_DISTANCE = 50;

    private OnDeleteListioner mListener;
    /**
     * The delete view currently revealed, or null.
     */
    private View mShown;
    private GestureDetector mDetector;

    public DelSlideListView(Context context) {
        super(context);
        init(context);
    }

    public DelSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DelSlideListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setDeleteListioner(OnDeleteListioner listener) {
        mListener = listener;
    }

    private void init(Context context) {
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without the starting event, no distance can be measured.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A fling counts only when the horizontal travel is at least 50 px and larger than
                // the vertical travel. For example, dx -80 with dy 30 qualifies, while dx -80 with
                // dy 90 is left to list scrolling.
                if (Math.abs(dx) < MIN_FLING_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (dx > 0) {
                    return hideDelete();
                }
                // The row is taken from where the swipe began, not from where it ended.
                int position = pointToPosition((int) e1.getX(), (int) e1.getY());
                if (position == INVALID_POSITION || mListener == null || !mListener.isCandelete(position)) {
                    return false;
                }
                // getChildAt indexes the visible children only, so the adapter position is shifted
                // by the first visible position.
                View row = getChildAt(position - getFirstVisiblePosition());
                if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() == 0) {
                    return false;
                }
                // Hides any other revealed button, and calls onBack, before the new one is
                // tracked.
                hideDelete();
                mShown = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
                mShown.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return hideDelete();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDetector.onTouchEvent(ev)) {
            // A copy is sent so the original event stays untouched; the copy is recycled
            // afterwards.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean hideDelete() {
        if (mShown == null) {
            return false;
        }
        // GONE also gives back the space the button took in the row layout.
        mShown.setVisibility(View.GONE);
        mShown = null;
        if (mListener != null) {
            mListener.onBack();
        }
        return true;
    }
}
