/*
 * Keeps a self-drawn clear icon in the right-hand compound drawable slot. One updateIcon method
 * toggles it, both on text changes and on focus changes. onTouchEvent treats a finger lift over
 * that right-edge area as a clear. The icon is built once in setup, and the touch check compares
 * it by identity with whatever drawable currently sits in the slot.
 */
package com.example.lwyread.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear ("x") icon at its end while it has focus and text. Tapping the
 * icon empties the text and calls PostListener.afterClear().
 */
public class ClearableEditText extends EditText {

    public interface PostListener {
        void afterClear();
    }

    /**
     * Null until setup has run; updateIcon returns early while it is null.
     */
    private Drawable mClearIcon;
    private PostListener mPostListener;

    public ClearableEditText(Context context) {
        super(context);
        setup();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public void setPostListener(PostListener listener) {
        mPostListener = listener;
    }

    private void setup() {
        // Makes a 20 dp square, e.g. 60 px at density 3. The bounds must be set here because
        // setCompoundDrawables uses the drawable's existing bounds rather than its intrinsic size.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        mClearIcon = new ClearDrawable();
        mClearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateIcon();
            }
        });
        // The first call covers text that was set before the watcher was attached.
        updateIcon();
    }

    private void updateIcon() {
        if (mClearIcon == null) {
            return;
        }
        boolean show = isFocused() && getText().length() > 0;
        // Indices 0 to 3 are left, top, right and bottom. Only the right slot changes; the other
        // three are passed back unchanged.
        Drawable[] d = getCompoundDrawables();
        // setCompoundDrawables is called only when the shown state actually differs, so a
        // keystroke that keeps the state does not reset the drawables.
        if ((d[2] == mClearIcon) != show) {
            setCompoundDrawables(d[0], d[1], show ? mClearIcon : null, d[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the icon width measured inward from the right padding edge: for a width
        // of 400, right padding of 10 and icon of 60, a lift at x >= 330 clears. Only ACTION_UP is
        // tested, so down and move events still reach the superclass.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mClearIcon
                && event.getX() >= getWidth() - getPaddingRight() - mClearIcon.getBounds().width()) {
            // This fires afterTextChanged, which removes the icon because the text is now empty.
            setText("");
            if (mPostListener != null) {
                mPostListener.afterClear();
            }
            // Consuming the lift keeps the superclass from also handling it as a tap.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** A grey disc with a white cross. */
    private static class ClearDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The radius is half the shorter side, each cross arm reaches 40% of the radius and
            // the stroke is 18% of it. For 60 px bounds: r = 30, d = 12, stroke 5.4.
            float r = Math.min(b.width(), b.height()) / 2f;
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // Style and colour are set on every draw because one paint is shared by the disc and
            // the lines.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFBBBBBB);
            canvas.drawCircle(cx, cy, r, mPaint);
            float d = r * 0.4f;
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStrokeWidth(r * 0.18f);
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, mPaint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

}
