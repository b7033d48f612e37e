package com.ixdelin.mobile.module.common.models;

import java.util.List;
import java.util.Map;

/**
 * A product as lists show it: its name, picture and price in cents; a flash-wholesale product (panic
 * switch on, promotion type 8) also has tiers of wholesale prices per spec.
 */
public class Product {
    private String id;
    private String name;
    private String pic;
    private long price;
    private int promotionType;
    private boolean multiSpec;
    private boolean panicSwitch;
    private WholesalePricesData wholesalePricesData;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public long getPrice() {
        return price;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public boolean isMultiSpec() {
        return multiSpec;
    }

    public boolean isPanicSwitch() {
        return panicSwitch;
    }

    public WholesalePricesData getWholesalePricesData() {
        return wholesalePricesData;
    }

    /** The wholesale tiers by spec (its customAttrIds), with the tiers of the other specs under "default". */
    public static class WholesalePricesData {
        private Map<String, List<WholesalePrices>> wholesalePrices;

        public Map<String, List<WholesalePrices>> getWholesalePrices() {
            return wholesalePrices;
        }
    }

    /** A tier: its price in cents from a count on, the tiers in ascending count. */
    public static class WholesalePrices {
        private int startWholesaleCount;
        private long wholesalePrice;

        public int getStartWholesaleCount() {
            return startWholesaleCount;
        }

        public long getWholesalePrice() {
            return wholesalePrice;
        }
    }
}
