/*
 * Pricing helpers for tiered wholesale products. isFlashWholesale tells whether a product uses
 * tiered wholesale pricing. The other methods read the tier list chosen by a spec key, falling
 * back to the "default" list when the key is empty or not in the map.
 */
package com.ixdelin.mobile.module.business.helper;

import android.text.TextUtils;

import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;
import java.util.Map;

public class WholesaleUtils {
    /**
     * Returns true only when the panic switch is on, the promotion type is 8 and the tier map is
     * non-empty. The two flags are logged first.
     */
    public static boolean isFlashWholesale(Product product) {
        ToastUtils.logError("isMultiSpec" + product.isMultiSpec());
        ToastUtils.logError("isPanicSwitch" + product.isPanicSwitch());
        if (product.isPanicSwitch() &&
                product.getPromotionType() == 8 &&
                product.getWholesalePricesData() != null &&
                product.getWholesalePricesData().getWholesalePrices() != null &&
                product.getWholesalePricesData().getWholesalePrices().size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * Example with tiers starting at 10 for 900 and at 50 for 800: count 60 gives 800 and count 20
     * gives 900. Count 5 reaches no tier, so the first tier's 900 is used. Returns 0 when no list
     * is found. wholesalePricesData and its map must not be null.
     */
    public static long getWholesalePrice(Product.WholesalePricesData wholesalePricesData, String key, int count) {
        ToastUtils.logError("customAttrIds +   " + key);
        Map<String, List<Product.WholesalePrices>> map = wholesalePricesData.getWholesalePrices();
        List<Product.WholesalePrices> prices = null;
        if (!TextUtils.isEmpty(key) && map.containsKey(key)) {
            prices = map.get(key);
        } else {
            prices = map.get("default");
        }
        long price = 0;
        if (prices != null && prices.size() > 0) {
            // last tier whose start count is reached wins
            for (Product.WholesalePrices p : prices) {
                if (count >= p.getStartWholesaleCount())
                    price = p.getWholesalePrice();
            }
            if (price <= 0)
                price = prices.get(0).getWholesalePrice();
        }
        return price;
    }

    /**
     * Keeps the given price unless a wholesale price above 0 is found.
     */
    public static long getWholesalePriceOrDefault(Product.WholesalePricesData wholesalePricesData, String key, int count, long price) {
        long specialPrice = getWholesalePrice(wholesalePricesData, key, count);
        if (specialPrice > 0)
            price = specialPrice;
        return price;
    }

    /**
     * The first tier's start count is the minimum order, and the result is 1 when no list is
     * found.
     */
    public static int getMinWholesaleCount(Product.WholesalePricesData wholesalePricesData, String key) {
        Map<String, List<Product.WholesalePrices>> map = wholesalePricesData.getWholesalePrices();
        List<Product.WholesalePrices> prices = null;
        if (!TextUtils.isEmpty(key) && map.containsKey(key)) {
            prices = map.get(key);
        } else {
            prices = map.get("default");
        }
        if (prices != null && prices.size() > 0) {
            return prices.get(0).getStartWholesaleCount();
        }
        return 1;
    }
}
