package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * The vouchers the home popup offers; keepShowSwitch shows them even when received, moduleType 2 is a
 * mall's.
 */
public class HomeVoucherResponse {
    private String title;
    private int moduleType;
    private boolean keepShowSwitch;
    private List<Voucher> vouchers;

    public String getTitle() {
        return title;
    }

    public int getModuleType() {
        return moduleType;
    }

    public boolean isKeepShowSwitch() {
        return keepShowSwitch;
    }

    public List<Voucher> getVouchers() {
        return vouchers;
    }
}
