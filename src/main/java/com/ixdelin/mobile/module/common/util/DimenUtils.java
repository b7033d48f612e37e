/*
 * Converts dp to pixels, reads the screen size from display metrics and shortens large counts for
 * display.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;

import java.text.NumberFormat;

public class DimenUtils {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
     * plus 0.5 gives 28.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A count as a list shows it: 9999, 1.2W (ten thousands), 3.5亿 (hundred millions). */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        NumberFormat format = NumberFormat.getInstance();
        // Keeps at most one decimal. For example, 12,345 becomes 1.2345 and then 1.2W, while
        // 20,000 gives 2W with no trailing zero.
        format.setMaximumFractionDigits(1);
        if (count < 100000000) {
            return format.format(count / 10000f) + "W";
        }
        return format.format(count / 100000000f) + "亿";
    }
}
