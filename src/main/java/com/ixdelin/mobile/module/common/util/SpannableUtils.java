package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Texts with a part set off.
 */
public class SpannableUtils {

    /** The text with the characters from start to end (exclusive) in the colour resource colorId. */
    public static SpannableString highlight(Context context, String text, int colorId, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)),
                start, Math.min(end, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
