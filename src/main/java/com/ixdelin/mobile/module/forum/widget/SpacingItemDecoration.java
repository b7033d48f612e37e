package com.ixdelin.mobile.module.forum.widget;

import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

/**
 * A space (in pixels) below each item of a list.
 */
public class SpacingItemDecoration extends SpaceItemDecoration {

    public SpacingItemDecoration(int space) {
        super(0, 0, 0, space);
    }
}
