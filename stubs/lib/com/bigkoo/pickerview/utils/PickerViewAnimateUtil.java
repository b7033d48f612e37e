package com.bigkoo.pickerview.utils;

import android.view.Gravity;

import com.bigkoo.pickerview.R;

/**
 * Stand-in for Android-PickerView's PickerViewAnimateUtil (not served by any registry): the slide
 * animation of a picker shown at the bottom, or INVALID for other gravities. Its anim resources are in
 * src/main/res/anim (pickerview_*), its R comes from aapt like the app's.
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        if (gravity == Gravity.BOTTOM) {
            return isInAnimation ? R.anim.pickerview_slide_in_bottom : R.anim.pickerview_slide_out_bottom;
        }
        return INVALID;
    }
}
