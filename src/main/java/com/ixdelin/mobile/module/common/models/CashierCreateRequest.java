package com.ixdelin.mobile.module.common.models;

/**
 * A cashier order to create for a pay link (prices in cents); mallId only for a mall's (BBC) order.
 */
public class CashierCreateRequest {
    /**
     * Gson writes these field names as the JSON keys when posting, so renaming a field changes the
     * request. A null mallId is left out.
     */
    private String memberId;
    private String mallId;
    private long payPrice;
    private long totalPrice;
    private String title;
    private String billNum;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public void setPayPrice(long payPrice) {
        this.payPrice = payPrice;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }
}
