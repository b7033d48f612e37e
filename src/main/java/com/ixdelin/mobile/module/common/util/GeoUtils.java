package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.text.TextUtils;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.DistScope;

import java.util.List;

/**
 * Geo utils
 */
public class GeoUtils {

    /**
     * Check if a geo point is inside a polygon
     *
     * @param geoPoint Checked point
     * @param polygon  Polygon points
     * @return True if inside
     */
    public static boolean isInsidePolygon(DistScope geoPoint, List<DistScope> polygon) {
        int i, j;
        boolean oddNodes = false;
        double x = geoPoint.longitude;
        double y = geoPoint.latitude;

        for (i = 0; i < polygon.size(); i++) {
            j = (i + 1) % polygon.size();
            if (polygon.get(i).longitude == polygon.get(j).longitude) {
                continue;
            }
            if ((x < Math.min(polygon.get(i).longitude, polygon.get(j).longitude)) ||
                    (x >= Math.max(polygon.get(i).longitude, polygon.get(j).longitude))) {
                continue;
            }
            if (polygon.get(i).latitude +
                    (x - polygon.get(i).longitude) *
                            (polygon.get(j).latitude - polygon.get(i).latitude) /
                            (polygon.get(j).longitude - polygon.get(i).longitude)
                    > y) {
                oddNodes = !oddNodes;
            }
        }

        return oddNodes;
    }

    /**
     * Check if two geo point are close enough
     *
     * @param lnt1           Geo point 1
     * @param lnt2           Geo point 2
     * @param maximumMeters  Maximum distance in meters
     * @return True if distance < maximum meters
     */
    public static boolean isWithinDistance(LatLng lnt1, LatLng lnt2, float maximumMeters) {
        float meters = AMapUtils.calculateLineDistance(lnt1, lnt2);
        if (meters < maximumMeters) {
            return true;
        }
        return false;
    }
    /**
     * Check if location is enabled
     *
     * @param context Context
     * @return True if enabled
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (gps_enabled || network_enabled) {
            return true;
        }
        return false;
    }
    /**
     * Check if the map api key exist
     *
     * @param context Context
     * @return True if exist
     */
    public static boolean hasMapApiKey(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            String key = appInfo.metaData.getString("com.amap.api.v2.apikey");
            return !TextUtils.isEmpty(key);
        }catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Check if address style is enabled
     * @param context Context
     * @return True if enabled
     */
    public static boolean isAddressStyleEnabled(Context context){
        //Get config value
        int style = context.getResources().getInteger(R.integer.addressStyle);
        return style == 1 && hasMapApiKey(context);
    }
}
