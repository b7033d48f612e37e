/*
 * Four offsets fixed at construction; between two stacked items the gap is bottom plus top, e.g. 8
 * + 8 = 16 pixels.
 */
package com.ixdelin.mobile.module.common.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space (in pixels) around every item of a RecyclerView.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The position, parent and state are ignored, so the first and last items get the same
        // outer space.
        outRect.set(left, top, right, bottom);
    }
}
