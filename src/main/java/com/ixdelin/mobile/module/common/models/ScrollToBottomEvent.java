package com.ixdelin.mobile.module.common.models;

/**
 * The page (its index) that was scrolled to its bottom.
 */
public class ScrollToBottomEvent {
    private final int mCurrentFragment;

    public ScrollToBottomEvent(int currentFragment) {
        this.mCurrentFragment = currentFragment;
    }

    public int getmCurrentFragment() {
        return mCurrentFragment;
    }
}
