package com.mobile.auth.gatewayauth.model;

/**
 * Stand-in for the Aliyun one-key login SDK's check of the device: whether the carrier's login can run.
 */
public class InitResult {
    private final boolean canGetToken;

    public InitResult(boolean canGetToken) {
        this.canGetToken = canGetToken;
    }

    public boolean isCan4GAuth() {
        return canGetToken;
    }
}
