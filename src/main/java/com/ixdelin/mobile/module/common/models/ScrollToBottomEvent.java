package com.ixdelin.mobile.module.common.models;

/**
 * The page (its index) that was scrolled to its bottom.
 */
public class ScrollToBottomEvent {
    /**
     * Holds the page's type argument, as BenefitFragment posts it.
     */
    private final int currentFragment;

    public ScrollToBottomEvent(int currentFragment) {
        this.currentFragment = currentFragment;
    }

    public int getCurrentFragment() {
        return currentFragment;
    }
}
