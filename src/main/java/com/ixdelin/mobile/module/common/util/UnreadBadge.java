package com.ixdelin.mobile.module.common.util;

import android.content.Context;

/**
 * Whether there are unread messages (IM, support or vouchers, as MessageTimestamps keeps them), told to
 * the one screen that shows it.
 */
public class UnreadBadge {

    public interface UnreadCallback {
        void onHasUnread();

        void onNoUnread();
    }

    private static UnreadCallback callback;

    public static void setCallback(UnreadCallback unreadCallback) {
        callback = unreadCallback;
    }

    /** Tells the callback what MessageTimestamps says now; returns whether there is something unread. */
    public static boolean refresh(Context context) {
        boolean unread = MessageTimestamps.isRecentTs(context) || MessageTimestamps.isSupportRecentTs(context)
                || MessageTimestamps.isVoucherRecentTs(context);
        if (callback != null) {
            if (unread) {
                callback.onHasUnread();
            } else {
                callback.onNoUnread();
            }
        }
        return unread;
    }
}
