package com.ixdelin.mobile.module.common.widget.wheel.model;

/**
 * An entry of a wheel picker, such as a province, city or town of the address tables.
 */
public class WheelItem {
    public String code;
    public String name;

    public WheelItem(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
