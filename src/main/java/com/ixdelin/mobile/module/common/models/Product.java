package com.ixdelin.mobile.module.common.models;

/**
 * A product as lists show it: its name, picture and price in cents.
 */
public class Product {
    private String id;
    private String name;
    private String pic;
    private long price;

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
}
