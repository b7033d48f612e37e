package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Promotion;

import java.util.List;

/**
 * The cart's products of one mall, with the mall's promotions.
 */
public class CartGroup {
    private String mallId;
    private String mallName;
    private List<Promotion> promotions;
    private List<CartItem> items;

    public String getMallId() {
        return mallId;
    }

    public String getMallName() {
        return mallName;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public List<CartItem> getItems() {
        return items;
    }

    /** The amount of the group's products in cents. */
    public long getTotal() {
        long total = 0;
        for (CartItem item : items) {
            total += item.getUnitPrice() * item.getCount();
        }
        return total;
    }
}
