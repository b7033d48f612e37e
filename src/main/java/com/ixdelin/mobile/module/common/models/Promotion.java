package com.ixdelin.mobile.module.common.models;

/**
 * A mall's promotion: its type (1 full reduction, 2 discount, 4 giveaway), the amount in cents from which
 * it applies and what it gives (cents off, or the discount in tenths: "8" is 8折).
 */
public class Promotion {
    private int type;
    private String specialOfferObjectId;
    private long conditionsAmount;
    private String preferential;

    public int getType() {
        return type;
    }

    public String getSpecialOfferObjectId() {
        return specialOfferObjectId;
    }

    public long getConditionsAmount() {
        return conditionsAmount;
    }

    public String getPreferential() {
        return preferential;
    }
}
