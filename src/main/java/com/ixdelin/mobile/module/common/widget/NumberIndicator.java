package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The page indicator of a picture pager as a number: "index/count", the index counted from 1.
 */
public class NumberIndicator extends AppCompatTextView {
    private int index;
    private int itemCount;

    public NumberIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        update();
    }

    public void setIndex(int index) {
        this.index = index;
        update();
    }

    private void update() {
        setText(index + "/" + itemCount);
    }
}
