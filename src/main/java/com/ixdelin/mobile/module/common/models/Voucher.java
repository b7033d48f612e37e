package com.ixdelin.mobile.module.common.models;

/**
 * A voucher: its name, its value in cents and whether the user has it already.
 */
public class Voucher {
    private String id;
    private String name;
    private long price;
    private boolean received;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getPrice() {
        return price;
    }

    public boolean isReceived() {
        return received;
    }
}
