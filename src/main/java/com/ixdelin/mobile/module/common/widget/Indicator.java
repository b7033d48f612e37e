/*
 * Draws one small dot per page in a centred row and marks the current page by setting its dot
 * selected, so how the dots look comes from the drawable's selected state. setCount rebuilds the
 * dots and reapplies the current page. setCurrent and setBgDrawableId update the existing dots in
 * place.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.util.DimenUtils;

/**
 * The dots under a pager, one a page; the current page's dot is the selected one.
 */
public class Indicator extends LinearLayout {
    private int bgDrawableId = R.drawable.mcommon_indicator_dot;
    private int current;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** The dots' drawable, a selector whose selected state marks the current page. */
    public void setBgDrawableId(int bgDrawableId) {
        this.bgDrawableId = bgDrawableId;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(bgDrawableId);
        }
    }

    public void setCount(int count) {
        removeAllViews();
        // Each dot is 6 dp square with half that as margin on each side, so neighbouring dots sit
        // 6 dp apart.
        int size = DimenUtils.dp2px(getContext(), 6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackgroundResource(bgDrawableId);
            addView(dot, params);
        }
        // The current page is kept while it still fits. With 5 dots and a current page of 7, page
        // 0 is selected instead.
        setCurrent(current < count ? current : 0);
    }

    public void setCurrent(int current) {
        this.current = current;
        for (int i = 0; i < getChildCount(); i++) {
            // Exactly one dot is selected when current is within range; an index past the end
            // leaves none selected.
            getChildAt(i).setSelected(i == current);
        }
    }
}
