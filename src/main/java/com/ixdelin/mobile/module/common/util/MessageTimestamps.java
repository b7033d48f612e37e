package com.ixdelin.mobile.module.common.util;

import android.content.Context;

/**
 * Stores message timestamps and recent-message flags in the IM preferences file.
 */
public class MessageTimestamps {

    private static final String FILE = "im_message_ts_file";

    public static void saveMessageTs(Context context, String convId, long ts) {
        SharedPreferenceUtil.put(context, FILE, convId, ts);
    }

    public static boolean isNewerMessage(Context context, String convId, long ts) {
        long cached = SharedPreferenceUtil.get(context, FILE, convId, 0L);
        return cached != 0 && ts > cached;
    }

    public static void setRecentTs(Context c, boolean v)             { SharedPreferenceUtil.put(c, FILE, "im_recent_ts", v); }
    public static boolean isRecentTs(Context c)                      { return SharedPreferenceUtil.get(c, FILE, "im_recent_ts", false); }

    public static void setSupportRecentTs(Context c, boolean v)      { SharedPreferenceUtil.put(c, FILE, "support_recent_ts", v); }
    public static boolean isSupportRecentTs(Context c)               { return SharedPreferenceUtil.get(c, FILE, "support_recent_ts", false); }

    public static void setVoucherRecentTs(Context c, boolean v)      { SharedPreferenceUtil.put(c, FILE, "voucher_recent_ts", v); }
    public static boolean isVoucherRecentTs(Context c)               { return SharedPreferenceUtil.get(c, FILE, "voucher_recent_ts", false); }
}
