/*
 * Gets a location for the page in steps. requestLocation asks for fine and coarse location
 * permission, and answers at once with an empty setLocation if it is refused. When granted, locate
 * first offers the last known fix of any enabled provider. Failing that, it asks the network
 * provider, or GPS when the network provider is off, for a single fresh fix. It answers empty when
 * neither is enabled. Every answer goes back through the bridge as a setLocation script.
 */
package com.ixdelin.mobile.module.common.jsbridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * Asks Android for the device's location and hands it to the page: javascript:setLocation(latitude,
 * longitude), or javascript:setLocation() when it cannot be had (no permission, no provider).
 */
public class LocationHandler {
    private final FragmentActivity activity;
    private final WebViewBridge bridge;

    public LocationHandler(FragmentActivity activity, WebViewBridge bridge) {
        this.activity = activity;
        this.bridge = bridge;
    }

    @SuppressLint("CheckResult")
    public void requestLocation() {
        // RxPermissions emits one Boolean for the two permissions together, true only when both
        // are granted.
        new RxPermissions(activity).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            locate();
                        } else {
                            handOn(null);
                        }
                    }
                });
    }

    @SuppressLint("MissingPermission")
    private void locate() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The first enabled provider with a cached location wins, in the order the manager lists
        // them; no fresh fix is then requested.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                handOn(last);
                return;
            }
        }
        // Network is preferred when enabled, otherwise GPS is tried. If GPS is off too, the page
        // is answered empty.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (!manager.isProviderEnabled(provider)) {
            handOn(null);
            return;
        }
        // Using the main looper delivers the fix on the main thread. The status and provider
        // callbacks are left empty.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                handOn(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    private void handOn(Location location) {
        bridge.evaluateScript(location == null ? "javascript:setLocation();"
                : "javascript:setLocation(" + location.getLatitude() + "," + location.getLongitude() + ");");
    }
}
