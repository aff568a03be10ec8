/*
 * Extends ListView with a header row whose height follows a downward drag and a footer whose
 * bottom padding follows an upward drag at the end of the list. onTouchEvent divides each move by
 * OFFSET_RADIO and applies it to the header or the footer. On any other action it decides whether
 * to start a refresh or a load, then animates the open part back with the shared Scroller, which
 * computeScroll reads each frame. mScrollBack records which of the two the running animation
 * drives. The listener gets onRefresh or onLoadMore, and the caller ends the busy state with
 * stopRefresh or stopLoadMore.
 */
package com.example.lwyread.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more, built in code. The refresh header is list
 * position 0, so adapter item i is at position i + 1. The load-more footer is added by
 * setAdapter; it loads on a tap or when pulled up at the end of the list.
 */
public class XListView extends ListView {

    /**
     * Callbacks fired when a busy state starts: onRefresh when a released pull starts a refresh,
     * onLoadMore when a footer tap or a long enough upward pull starts a load. Neither fires while
     * no listener is set.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Length in milliseconds of each spring-back animation passed to Scroller.startScroll.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * Drag divisor: a 90-pixel finger move changes the header height or footer padding by 90 / 1.8
     * = 50 pixels, truncated to int per event.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Values of mScrollBack; they tell computeScroll whether the Scroller's current Y is a header
     * height or a footer padding.
     */
    private static final int SCROLL_HEADER = 0;
    private static final int SCROLL_FOOTER = 1;

    /**
     * One Scroller serves both header and footer, so starting one spring-back replaces any other
     * still running.
     */
    private final Scroller mScroller = new Scroller(getContext(), new DecelerateInterpolator());
    private IXListViewListener mListener;
    /**
     * -1 means no gesture is being tracked; onTouchEvent then takes the current event's raw Y as
     * the starting point.
     */
    private float mLastY = -1;
    private int mScrollBack;

    private LinearLayout mHeader;
    private LinearLayout mHeaderBox;
    private LinearLayout mHeaderContent;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Full height of the header content (60dp); pulling the header past it arms a refresh, and a
     * running refresh rests at this height.
     */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mRefreshing;

    private LinearLayout mFooter;
    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    /**
     * Footer padding (50dp) past which a release starts loading.
     */
    private int mPullLoadDelta;
    /**
     * Set once the footer is in the list; until setAdapter runs, onTouchEvent never applies a
     * footer pull.
     */
    private boolean mFooterAdded;
    /**
     * False by default, so load-more stays off until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    private boolean mLoading;

    public XListView(Context context) {
        super(context);
        initHeader();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeader();
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 1.5, dp(25) is (int) (37.5 + 0.5) =
     * 38.
     */
    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Builds a centred row of a 24dp progress bar and the given view 8dp to its right, full width
     * and with the given pixel height; both the header and footer content are made here.
     */
    private LinearLayout row(ProgressBar progress, View text, int height) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.addView(progress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        row.addView(text, lp);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return row;
    }

    /**
     * sp is the size in scaled pixels, as TextView.setTextSize(float) takes it.
     */
    private TextView text(String s, float sp) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(Color.GRAY);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    /**
     * Builds the header and the footer once per instance, from every constructor. The header is
     * added to the list at once; the footer waits for setAdapter.
     */
    private void initHeader() {
        mHeaderHeight = dp(60);
        mPullLoadDelta = dp(50);
        mHeaderProgress = new ProgressBar(getContext());
        // INVISIBLE rather than GONE keeps the bar's space, so the hint text does not shift when a
        // refresh makes it visible.
        mHeaderProgress.setVisibility(View.INVISIBLE);
        mHeaderHint = text("下拉刷新", 14);
        mHeaderTime = text("", 12);
        // Stays hidden until setRefreshTime is called.
        mHeaderTime.setVisibility(View.GONE);
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.addView(mHeaderHint);
        texts.addView(mHeaderTime);
        mHeaderContent = row(mHeaderProgress, texts, mHeaderHeight);

        // mHeaderBox gets an exact height (the pulled distance) and shows the bottom of the content.
        mHeaderBox = new LinearLayout(getContext());
        mHeaderBox.setGravity(Gravity.BOTTOM);
        mHeaderBox.addView(mHeaderContent);
        mHeader = new LinearLayout(getContext());
        // The box starts at height 0, so the header is collapsed. Only this height changes later;
        // mHeaderContent keeps its fixed 60dp inside it.
        mHeader.addView(mHeaderBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeader.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added before any adapter, so the header is position 0; getFirstVisiblePosition() == 0 in
        // onTouchEvent therefore means the header row is on screen.
        addHeaderView(mHeader, null, false);

        mFooterProgress = new ProgressBar(getContext());
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint = text("查看更多", 14);
        mFooterContent = row(mFooterProgress, mFooterHint, dp(48));
        // GONE until setPullLoadEnable(true), so without load-more the footer row takes no height.
        mFooterContent.setVisibility(View.GONE);
        mFooter = new LinearLayout(getContext());
        mFooter.setOrientation(LinearLayout.VERTICAL);
        mFooter.addView(mFooterContent);
        mFooter.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, here, so that it stays the last row.
        if (!mFooterAdded) {
            mFooterAdded = true;
            // Added before super.setAdapter, so the list sets up the new adapter with both the
            // header and the footer.
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Hiding the content leaves the header row in place; with pull disabled, onTouchEvent stops
     * growing it.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Enabling resets mLoading and the footer text, so a load still running is dropped and a new
     * one can start. Disabling hides the footer content and removes its tap handler.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mLoading = false;
            setFooterState(false, "查看更多");
            mFooterContent.setVisibility(View.VISIBLE);
            mFooterContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterContent.setVisibility(View.GONE);
            mFooterContent.setOnClickListener(null);
            // setOnClickListener always leaves the view clickable, even with null, so clickable is
            // cleared separately.
            mFooterContent.setClickable(false);
        }
    }

    /** Ends the refresh started by a pull and hides the header. */
    public void stopRefresh() {
        // Acts only while a refresh runs. mRefreshing is cleared first, so resetHeaderHeight
        // animates from the resting 60dp down to 0.
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderState(false, "下拉刷新");
            resetHeaderHeight();
        }
    }

    /** Ends the load started from the footer. */
    public void stopLoadMore() {
        // Acts only while loading; the footer pull was already animated back by resetFooterPull
        // when the finger was lifted.
        if (mLoading) {
            mLoading = false;
            setFooterState(false, "查看更多");
        }
    }

    /** Shows "上次更新: time" in the header. */
    public void setRefreshTime(String time) {
        // Each call replaces the earlier text.
        mHeaderTime.setText("上次更新: " + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    private void setHeaderState(boolean busy, String hint) {
        mHeaderProgress.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        mHeaderHint.setText(hint);
    }

    private void setFooterState(boolean busy, String hint) {
        mFooterProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        mFooterHint.setText(hint);
    }

    /**
     * The box's layout height is the header's visible height in pixels. It is read from the params
     * rather than measured, so it holds the last value set even before layout.
     */
    private int getHeaderVisibleHeight() {
        return mHeaderBox.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderBox.getLayoutParams();
        // Clamped at 0, so an upward drag or an overshooting animation cannot give a negative
        // height.
        lp.height = Math.max(0, height);
        mHeaderBox.setLayoutParams(lp);
    }

    /**
     * The footer pull is stored as the footer's bottom padding, which makes the last row taller as
     * the user drags up.
     */
    private int getFooterPull() {
        return mFooter.getPaddingBottom();
    }

    private void setFooterPull(int pull) {
        // Sets only the bottom padding; the other three sides become 0.
        mFooter.setPadding(0, 0, 0, Math.max(0, pull));
    }

    /**
     * Adds the scaled delta to the header height and, unless a refresh runs, picks the hint: with
     * mHeaderHeight 120 px, a height of 130 gives the release hint and 110 the pull hint.
     * setSelection(0) keeps the header row at the top while it grows.
     */
    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mRefreshing) {
            setHeaderState(false, getHeaderVisibleHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
        }
        setSelection(0);
    }

    /**
     * Sets the spring-back target: 60dp while refreshing, otherwise 0. Nothing animates when the
     * header is already closed, or when a refresh runs and the header is not taller than 60dp.
     * Example: refreshing at 150 px with mHeaderHeight 120 scrolls from 150 by -30.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0 || (mRefreshing && height <= mHeaderHeight)) {
            return;
        }
        int finalHeight = mRefreshing ? mHeaderHeight : 0;
        mScrollBack = SCROLL_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // The redraw makes the list call computeScroll, which advances the animation.
        invalidate();
    }

    /**
     * The hint is chosen from the unclamped sum. With mPullLoadDelta 100, a pull of 120 shows the
     * release hint; a negative sum shows the default hint and is stored as 0.
     */
    private void updateFooterPull(float delta) {
        int pull = getFooterPull() + (int) delta;
        if (!mLoading) {
            setFooterState(false, pull > mPullLoadDelta ? "松开载入更多" : "查看更多");
        }
        setFooterPull(pull);
    }

    /**
     * Animates the padding from its current value to 0; a pull of 0 needs no animation.
     */
    private void resetFooterPull() {
        int pull = getFooterPull();
        if (pull > 0) {
            mScrollBack = SCROLL_FOOTER;
            mScroller.startScroll(0, pull, 0, -pull, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * No mRefreshing check here; onTouchEvent checks it before calling.
     */
    private void startRefresh() {
        mRefreshing = true;
        setHeaderState(true, "正在刷新...");
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Shared by the footer tap and the pull release. The guard stops a second load while one runs
     * or while load-more is off.
     */
    private void startLoadMore() {
        if (!mEnablePullLoad || mLoading) {
            return;
        }
        mLoading = true;
        setFooterState(true, "正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no gesture is tracked, for example a MOVE arriving without a DOWN first, this event
        // becomes the starting point and its delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header takes the move when its row is showing and it is already open or the
                // finger moves down, so an upward move shrinks an open header. The header is tried
                // first, so it wins when both rows are visible in a short list.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && mFooterAdded && getLastVisiblePosition() == getCount() - 1
                        && (getFooterPull() > 0 || deltaY < 0)) {
                    // getCount() - 1 is the footer's position. deltaY is negated so that moving up
                    // grows the pull: a raw Y going from 500 to 410 gives deltaY -90 and adds 50.
                    updateFooterPull(-deltaY / OFFSET_RADIO);
                }
                break;
            // Any other action, such as UP or CANCEL, ends the gesture: tracking resets, a refresh
            // or load may start, and each open part springs back.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // The refresh starts before resetHeaderHeight so that the reset sees
                    // mRefreshing and settles at 60dp instead of closing.
                    if (mEnablePullRefresh && !mRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // mEnablePullLoad is not checked here; startLoadMore returns early when
                    // load-more is off.
                    if (getFooterPull() > mPullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterPull();
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling and item clicks keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the animation runs, writes its current Y to the part named by mScrollBack and asks
        // for another frame; once it ends, computeScrollOffset returns false and the loop stops.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterPull(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

}
