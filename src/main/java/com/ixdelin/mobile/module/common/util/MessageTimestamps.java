/*
 * Stores, per conversation ID, the last saved message timestamp, plus three recent-timestamp
 * flags, all in one preferences file. isNewerMessage compares with the saved value, so it can
 * report true only after saveMessageTs has run for that conversation.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;

import com.dalvomex.utils.PreferencesUtils;

/**
 * Stores message timestamps and recent-message flags in the IM preferences file.
 */
public class MessageTimestamps {

    private static final String FILE = "im_message_ts_file";

    public static void saveMessageTs(Context context, String convId, long ts) {
        PreferencesUtils.putLong(context, FILE, convId, ts);
    }

    public static boolean isNewerMessage(Context context, String convId, long ts) {
        long cached = PreferencesUtils.getLong(context, FILE, convId, 0L);
        // A stored 0 or a missing entry means unknown, so nothing counts as newer. For example,
        // with 100 stored, ts 150 gives true and ts 100 gives false.
        return cached != 0 && ts > cached;
    }

    /**
     * The flags sit in the same file as the conversation timestamps, under fixed keys, and each
     * defaults to false.
     */
    public static void setRecentTs(Context c, boolean v)             { PreferencesUtils.putBoolean(c, FILE, "im_recent_ts", v); }
    public static boolean isRecentTs(Context c)                      { return PreferencesUtils.getBoolean(c, FILE, "im_recent_ts", false); }

    public static void setSupportRecentTs(Context c, boolean v)      { PreferencesUtils.putBoolean(c, FILE, "support_recent_ts", v); }
    public static boolean isSupportRecentTs(Context c)               { return PreferencesUtils.getBoolean(c, FILE, "support_recent_ts", false); }

    public static void setVoucherRecentTs(Context c, boolean v)      { PreferencesUtils.putBoolean(c, FILE, "voucher_recent_ts", v); }
    public static boolean isVoucherRecentTs(Context c)               { return PreferencesUtils.getBoolean(c, FILE, "voucher_recent_ts", false); }
}
