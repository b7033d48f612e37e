package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.business.helper.WholesaleUtils;
import com.ixdelin.mobile.module.common.models.Product;

/**
 * A product in the cart: its spec (customAttrIds and its name) and count. An audio product has chapters.
 */
public class CartItem {
    private String id;
    private Product product;
    private String customAttrIds;
    private String specName;
    private int count;
    private boolean audio;

    public String getId() {
        return id;
    }

    public Product getProduct() {
        return product;
    }

    public String getCustomAttrIds() {
        return customAttrIds;
    }

    public String getSpecName() {
        return specName;
    }

    public int getCount() {
        return count;
    }

    public boolean isAudio() {
        return audio;
    }

    // the wholesale tiers of a multi-spec product are by its spec, the others' under "default"
    private String wholesaleKey() {
        return product.isMultiSpec() ? customAttrIds : null;
    }

    /** The price of one in cents: a flash-wholesale product's is that of the tier its count reaches. */
    public long getUnitPrice() {
        if (!WholesaleUtils.isFlashWholesale(product)) {
            return product.getPrice();
        }
        return WholesaleUtils.getWholesalePriceOrDefault(product.getWholesalePricesData(), wholesaleKey(), count, product.getPrice());
    }

    /** The fewest that can be ordered: a flash-wholesale product's first tier. */
    public int getMinCount() {
        if (!WholesaleUtils.isFlashWholesale(product)) {
            return 1;
        }
        return WholesaleUtils.getMinWholesaleCount(product.getWholesalePricesData(), wholesaleKey());
    }
}
