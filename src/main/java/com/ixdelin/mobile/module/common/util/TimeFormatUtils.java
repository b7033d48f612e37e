/*
 * Turns a backend timestamp into the short text a list shows: it parses the string as UTC with a
 * fixed pattern and compares it with the device clock. Ages under a minute, an hour or a day each
 * pick their own string resource. Anything older becomes a local date and time, and the year
 * appears only when it differs from the current year.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of the backend (UTC, "2026-12-10T08:30:00.000Z") as a list shows them: just now, minutes or
 * hours ago, then the date.
 */
public class TimeFormatUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String formatServerTime(Context context, String serverTime) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (TextUtils.isEmpty(serverTime)) {
            return "";
        }
        Date date;
        try {
            date = parser.parse(serverTime);
        } catch (ParseException e) {
            // Text that does not match the pattern is shown as it came instead of being dropped.
            return serverTime;
        }
        // A time in the future gives a negative age, which is below MINUTE and so shows as just
        // now.
        long ago = System.currentTimeMillis() - date.getTime();
        if (ago < MINUTE) {
            return context.getString(R.string.mcommon_time_just_now);
        } else if (ago < HOUR) {
            // Whole minutes, rounded down: an age of 150000 ms gives 2.
            return context.getString(R.string.mcommon_time_minutes_ago, ago / MINUTE);
        } else if (ago < DAY) {
            return context.getString(R.string.mcommon_time_hours_ago, ago / HOUR);
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Both years come from the device's time zone, so a post from late on 31 December UTC can
        // count as this year or last year depending on where the device is.
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "MM-dd HH:mm" : "yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
