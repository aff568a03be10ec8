/*
 * Draws a rounded number badge in one of two places: in this view's own area through onDraw, or,
 * once bound, inside another view's overlay through an inner drawable. Both paths share drawBadge
 * and the same number, gravity and paints. bindTarget moves the overlay drawable and a layout
 * listener from the old target to the new one, and the listener keeps the drawable's bounds equal
 * to the target's size. Each setter stores its value and then invalidates both the drawable and
 * the view, so whichever surface is in use repaints.
 */
package com.example.lwyread.util.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

/**
 * A red badge with a number. bindTarget(view) draws it in the view's overlay, at the corner given
 * by setBadgeGravity (default END|TOP). Number 0 hides it, a negative number shows a plain dot and
 * numbers over 99 show "99+".
 */
public class QBadgeView extends View {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One drawable instance serves every target in turn, so it has to leave the old overlay before
     * it joins the next one.
     */
    private final Drawable mOverlay = new OverlayDrawable();
    private final RectF mBadge = new RectF();
    /**
     * Scratch rectangles reused by every drawBadge call, so drawing allocates nothing.
     */
    private final Rect mTmp = new Rect();
    private final Rect mOut = new Rect();
    private final float mDensity;
    private int mNumber;
    private int mGravity = Gravity.END | Gravity.TOP;
    private View mTarget;

    /**
     * The layout values are in the parent's coordinates, so the size is worked out as right - left
     * and bottom - top, while the drawable's bounds start at 0,0 in the target's own space.
     */
    private final OnLayoutChangeListener mLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mOverlay.setBounds(0, 0, right - left, bottom - top);
        }
    };

    public QBadgeView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mBgPaint.setColor(0xFFE84E40);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(11 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the badge over target (any previous target is released). */
    public QBadgeView bindTarget(View target) {
        // Binding the same target again returns early, so the drawable is not added twice and the
        // listener is not registered twice.
        if (target == mTarget) {
            return this;
        }
        if (mTarget != null) {
            mTarget.getOverlay().remove(mOverlay);
            mTarget.removeOnLayoutChangeListener(mLayoutListener);
        }
        mTarget = target;
        if (target != null) {
            // Uses the current size, which is 0 by 0 before the target's first layout; the layout
            // listener then sets the real size.
            mOverlay.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.getOverlay().add(mOverlay);
            target.addOnLayoutChangeListener(mLayoutListener);
        }
        return this;
    }

    public QBadgeView setBadgeNumber(int number) {
        mNumber = number;
        refresh();
        return this;
    }

    /** A Gravity corner, e.g. Gravity.START | Gravity.TOP. */
    public QBadgeView setBadgeGravity(int gravity) {
        mGravity = gravity;
        refresh();
        return this;
    }

    private void refresh() {
        // Both are invalidated because the badge may be drawn in the target's overlay, in this
        // view, or in both.
        mOverlay.invalidateSelf();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Passes the layout direction so that START and END gravity resolve to left or right for
        // this surface.
        drawBadge(canvas, 0, 0, getWidth(), getHeight(), getLayoutDirection());
    }

    private void drawBadge(Canvas canvas, int left, int top, int right, int bottom, int direction) {
        if (mNumber == 0) {
            return;
        }
        // A number of 5 gives "5", 120 gives "99+", and -3 gives an empty text, which means a dot.
        String text = mNumber < 0 ? "" : (mNumber > 99 ? "99+" : String.valueOf(mNumber));
        float h = mNumber < 0 ? 8 * mDensity : 16 * mDensity;
        // The width is the text width plus 8 dp, but never less than the height, so one digit
        // gives a circle and "99+" gives a pill. At density 2, h is 32 px, and if "99+" measures
        // 30 px then w = max(32, 46) = 46.
        float w = Math.max(h, mTextPaint.measureText(text) + 8 * mDensity);
        int offset = (int) (4 * mDensity);
        mTmp.set(left, top, right, bottom);
        // Places the w by h box at the chosen corner of mTmp, pulled inward by offset (4 dp) on
        // both axes, and writes the result to mOut.
        Gravity.apply(Gravity.getAbsoluteGravity(mGravity, direction), (int) w, (int) h, mTmp, offset, offset, mOut);
        mBadge.set(mOut);
        // A corner radius of h / 2 fully rounds the short sides.
        canvas.drawRoundRect(mBadge, h / 2, h / 2, mBgPaint);
        if (!text.isEmpty()) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // ascent is negative, so subtracting (ascent + descent) / 2 from centerY puts the
            // glyphs' vertical middle on the badge centre.
            canvas.drawText(text, mBadge.centerX(), mBadge.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }

    /** Draws the badge inside the bound target's overlay. */
    private class OverlayDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // With no target bound, the direction defaults to left-to-right.
            int direction = mTarget != null ? mTarget.getLayoutDirection() : LAYOUT_DIRECTION_LTR;
            drawBadge(canvas, b.left, b.top, b.right, b.bottom, direction);
        }

        /**
         * Alpha and colour filter are ignored. getOpacity reports translucent because the badge
         * covers only part of its bounds.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

}
