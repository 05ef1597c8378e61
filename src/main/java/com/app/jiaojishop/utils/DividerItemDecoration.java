/*
 * Draws the theme's list divider drawable under each visible row of a vertical RecyclerView and
 * reserves space for it. getItemOffsets adds the drawable's intrinsic height below every item, and
 * onDraw then paints the drawable into that gap, inset horizontally by the parent's padding plus
 * the extra left and right padding given here.
 */
package com.app.jiaojishop.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** 竖向列表的分割线，左右各留 paddingLeft / paddingRight 像素 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Taken from android.R.attr.listDivider in the context's theme; both drawing and offsets
     * depend on its intrinsic height.
     */
    private final Drawable divider;
    private final int paddingLeft;
    private final int paddingRight;

    /** orientation：只用到竖向 (1) */
    public DividerItemDecoration(Context context, int orientation, int paddingLeft, int paddingRight) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // The drawable is read out before recycle(), because a TypedArray must not be used after
        // it is recycled.
        a.recycle();
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Starting below the child's bottom margin puts the divider in the gap that
            // getItemOffsets reserved, instead of over the next row.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
