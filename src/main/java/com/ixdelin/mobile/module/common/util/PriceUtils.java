package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

import java.text.NumberFormat;
import java.util.Map;

/**
 * Price formatting and member level discount helpers.
 */
public class PriceUtils {
    /**
     * Format cent value to yuan display string (e.g. 1234 → "12.34").
     */
    public static String formatPrice(long price) {
        // Uses the default locale, so grouping separators may appear: in an English locale, 123456
        // gives "1,234.56".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        return nf.format(price / 100.0);
    }

    /**
     * Apply the current member level's discount percentage from the given level map.
     */
    public static long applyLevelDiscount(Context context, Map<String, Float> levels, long price) {
        if (levels != null) {
            String levelID = null;
            Object levelValue = AccountManager.getInstance().getMemberValue(context, "level", "id");
            if (levelValue != null) levelID = String.valueOf(levelValue);
            if (levelID != null && levels.containsKey(levelID)) {
                Float discount = levels.get(levelID);
                // discount is a percentage. For example, price 1000 with discount 85 gives 850.
                // Fractions are floored.
                price = (long) Math.floor(price * discount / 100.0f);
            }
            // Negative results are clamped to 0. A null map returns price unchanged, and a level
            // missing from the map leaves the price undiscounted.
            if (price < 0) price = 0;
            return (long) Math.floor(price);
        }
        return price;
    }

    /**
     * A price text without the zeros its decimals end with ("¥12.50" → "¥12.5", "¥12.00" → "¥12").
     */
    public static String normalizePrice(String price) {
        // The first pass removes trailing zeros after the decimal digits. The second removes a dot
        // left with no digit after it.
        return price.replaceAll("(\\.\\d*?)0+(?!\\d)", "$1").replaceAll("\\.(?!\\d)", "");
    }

    /**
     * Shows a price paid partly in points ("300积分 + ¥12.00") when the product takes points.
     */
    public static void showIntegralPrice(TextView view, boolean takesIntegral, long integral, long price) {
        // Nothing is set when takesIntegral is false, so the view keeps whatever text it already
        // had.
        if (takesIntegral) {
            view.setText(view.getContext().getString(R.string.integral_price, integral, formatPrice(price)));
        }
    }
}
