/*
 * Draws the theme's list divider after each visible child, under it in vertical lists or to its
 * right in horizontal ones. getItemOffsets reserves the drawable's intrinsic height or width after
 * each item, and onDraw paints the divider into that gap so it does not overlap the next item.
 * setOrientation rejects anything but the two constants, and both drawing and offsets branch on
 * the stored value.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration{

    /**
     * Resolved against the context's theme in the constructor to get the platform list divider
     * drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private Drawable mDivider;

    //列表方向
    private int mOrientation;

    public RecyclerViewDivider(Context context,int orientation){
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        //获取分隔线图片
        mDivider = a.getDrawable(0);
        // The TypedArray is recycled right after reading; the drawable it returned is kept in
        // mDivider.
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation){
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST){
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Any value other than VERTICAL_LIST is drawn horizontally, which setOrientation limits to
        // HORIZONTAL_LIST.
        if (mOrientation == VERTICAL_LIST){
            drawVertical(c,parent);
        }else {
            drawHorizontal(c,parent);
        }

    }
    //绘制垂直方向分割线
    public void drawVertical(Canvas c,RecyclerView parent){
        // The divider spans the parent's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth()-parent.getPaddingRight();
        //获取RecylerView中控件个数
        final int childCount = parent.getChildCount();
        for (int i = 0;i<childCount;i++){
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The divider starts below the child's bottom margin; a child with bottom 100 and
            // bottomMargin 4 and a 2px drawable gets a divider from 104 to 106.
            final int top = child.getBottom()+params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left,top,right,bottom);
            mDivider.draw(c);
        }
    }
    //绘制水平方向
    public void drawHorizontal(Canvas c,RecyclerView parent){
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight()-parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0;i<childCount;i++){
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Same placement as the vertical case along the x axis: right edge plus right margin,
            // widened by the drawable's intrinsic width.
            final int left = child.getRight()+params.rightMargin;
            final int right = left+mDivider.getIntrinsicWidth();

            mDivider.setBounds(left,top,right,bottom);
            mDivider.draw(c);
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST){
            // The bottom or right inset equals the divider's size, matching exactly the space
            // onDraw paints.
            outRect.set(0,0,0,mDivider.getIntrinsicHeight());
        }else {
            outRect.set(0,0,mDivider.getIntrinsicWidth(),0);
        }
    }
}
