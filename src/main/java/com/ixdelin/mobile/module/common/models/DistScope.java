package com.ixdelin.mobile.module.common.models;

/**
 * A point of a delivery area.
 */
public class DistScope {
    public double longitude;
    public double latitude;

    public DistScope(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
