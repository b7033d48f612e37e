package com.ixdelin.mobile.module.common.models;

/**
 * The cashier order the backend created: its id, bill, price in cents and the name to show.
 */
public class CashierCreateInfo {
    private long id;
    private String billNum;
    private long payPrice;
    private String cashierName;
    private String mallId;
    private String mallName;

    public long getId() {
        return id;
    }

    public String getBillNum() {
        return billNum;
    }

    public long getPayPrice() {
        return payPrice;
    }

    public String getCashierName() {
        return cashierName;
    }

    public String getMallId() {
        return mallId;
    }

    public String getMallName() {
        return mallName;
    }
}
