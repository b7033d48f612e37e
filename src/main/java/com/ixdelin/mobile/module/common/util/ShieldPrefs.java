/*
 * Stores per-user "shielded" flags as keys in a preferences file named from the current user id,
 * and lists those keys back.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShieldPrefs {
    private static SharedPreferences getPrefs(Context context) {
        // With no user id it falls back to the plain "snsShield" file, so keys set without a user
        // stay apart from any user's.
        String suf = AccountManager.getInstance().getUserId(context);
        if (TextUtils.isEmpty(suf)) {
            return context.getSharedPreferences("snsShield", Context.MODE_PRIVATE);
        }
        return context.getSharedPreferences("snsShield" + suf, Context.MODE_PRIVATE);
    }

    public static void setShielded(Context context, String key, boolean shielded) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences prefs = getPrefs(context);
        // Only true is stored and false removes the key, so every key in the file is a shielded
        // one.
        if (shielded) {
            prefs.edit().putBoolean(key, shielded).commit();
        } else {
            prefs.edit().remove(key).commit();
        }
    }

    public static List<String> getShieldedKeys(Context context) {
        SharedPreferences prefs = getPrefs(context);
        Map<String, ?> all = prefs.getAll();
        // Returns null, not an empty list, when nothing is shielded.
        if (all.isEmpty()) {
            return null;
        }
        Set<String> keys = all.keySet();
        List<String> shieldedKeys = new ArrayList<>();
        for (String key : keys) {
            shieldedKeys.add(key);
        }
        return shieldedKeys;
    }
}
