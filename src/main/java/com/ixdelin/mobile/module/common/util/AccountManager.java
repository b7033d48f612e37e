package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, kept in the preferences file "account": its id, session token and member info
 * ({"id", "level": {"id", "name"}, "integral"}), as the login info gives them:
 * {"userId", "sessionToken", "member": {...}}.
 */
public class AccountManager {
    /**
     * All values live in the one private preferences file "account", shared by every caller.
     */
    private static final String FILE = "account";
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public void saveLoginInfo(Context context, JSONObject data) {
        SharedPreferences.Editor editor = prefs(context).edit()
                .putString("userId", data.optString("userId"))
                .putString("token", data.optString("sessionToken"));
        JSONObject member = data.optJSONObject("member");
        if (member != null) {
            editor.putString("member", member.toString());
        } else if (!data.optString("userId").equals(getUserId(context))) {
            editor.remove("member");
        }
        // commit writes synchronously, so a getToken right after this sees the new token.
        editor.commit();
    }

    // the account info a web page hands over, in the login info's form
    public void saveAccountInfo(Context context, String data) {
        try {
            saveLoginInfo(context, new JSONObject(data));
        } catch (JSONException e) {
            ToastUtils.logError("invalid account info " + data);
        }
    }

    public String getUserId(Context context) {
        return prefs(context).getString("userId", null);
    }

    public String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public boolean isNotLoggedIn(Context context) {
        return TextUtils.isEmpty(getToken(context));
    }

    // the carrier's one-key login is offered to whoever is not signed in
    public boolean canUseOneKeyLogin(Context context) {
        return isNotLoggedIn(context);
    }

    private JSONObject member(Context context) {
        try {
            // With no member stored this parses "{}", so every getter below returns null or 0
            // instead of failing.
            return new JSONObject(prefs(context).getString("member", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getMemberId(Context context) {
        return member(context).optString("id", null);
    }

    /** A value of the member info by its path, e.g. ("level", "id"); null when it is not there. */
    public Object getMemberValue(Context context, String... path) {
        Object value = member(context);
        for (String key : path) {
            // Once a step lands on a non-object the rest of the path yields null; an empty path
            // returns the whole member object.
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        return value;
    }

    public String getIntegral(Context context) {
        // optLong gives 0 for a missing or non-numeric integral, so this returns "0" then.
        return String.valueOf(member(context).optLong("integral"));
    }

    public void setIntegral(Context context, String integral) {
        try {
            prefs(context).edit().putString("member",
                    member(context).put("integral", Long.parseLong(integral)).toString()).commit();
        } catch (JSONException e) {
            ToastUtils.logError("invalid integral " + integral);
        }
    }
}
