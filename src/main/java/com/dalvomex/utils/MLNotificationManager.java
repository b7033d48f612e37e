package com.dalvomex.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;

import com.dalvomex.MLLog;

/**
 * Class for creating notifications and showing them in the status bar.
 */
public class MLNotificationManager {
    // the static instance of MLNotificationManager
    private static MLNotificationManager instance;
    /**
     * Maps a drawable id to 1 (loads) or 0 (does not load), so each id is checked only once.
     */
    private SparseIntArray iconCache = new SparseIntArray();
    // each notification gets its own pending intent, so an older one keeps its own extras
    private int requestCode = (int) System.currentTimeMillis();

    /**
     * Private constructor; use getInstance().
     */
    private MLNotificationManager() {
    }

    /**
     * Gives a singleton instance of the MLNotificationManager to the application to use. This
     * should be something that is shared across the whole application. You use this to call any
     * method that this class provides.
     *
     * @return The singleton instance of the MLNotificationManager object.
     */
    public static MLNotificationManager getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new MLNotificationManager();
        }
        return instance;
    }

    /**
     * Shows an Android Notification in the status bar.
     *
     * @param context The Context from where the method is called.
     */
    public void showNotification(Context context, Notification notification) {
        // assert arguments for null
        Validator.assertNotNull(context, "Context");
        // The notification id comes from the current time cut to int, so each call posts a new
        // entry instead of replacing one, unless two calls fall in the same millisecond.
        Validator.assertNotNull(notification, "Notification");

        ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                (int) System.currentTimeMillis(), notification);
    }

    /**
     * Shows an Android Notification in the status bar. In case you want the generation of the
     * notification managed for you. If you want more control over the look and feel, you may use
     * createNotification(...) and then call showNotification(Context, Notification).
     *
     * @param context     The Context from where the method is called.
     * @param activity    The activity class that should be targeted.
     * @param title       The title of the notification.
     * @param description The description of the notification.
     * @param iconDrawbleId   The resource identifier of the icon to be used to represent this
     *                    notification.
     * @param extras      Any extra data to attach to the notification.
     */
    public void showNotification(Context context,
                                 Class<? extends Activity> activity, String title, String description,
                                 int iconDrawbleId, Bundle extras) {

        // Builds the notification with createNotification, then posts it.
        showNotification(
                context,
                createNotification(context, activity, title, description,
                        iconDrawbleId, extras));
    }

    /**
     * Shows an Android Notification in the status bar. In case you want the generation of the
     * notification managed for you. If you want more control over the look and feel, you may use
     * createNotification(...) and then call showNotification(Context, Notification).
     *
     * @param context     The Context from where the method is called.
     * @param intentUri   The URI for which an intent will be created.
     * @param title       The title of the notification.
     * @param description The description of the notification.
     * @param iconId      The resource identifier of the icon to be used to represent this
     *                    notification.
     * @param extras      Any extra data to attach to the notification.
     */
    public void showNotification(Context context, Uri intentUri, String title,
                                 String description, int iconId, Bundle extras) {

        showNotification(
                context,
                createNotification(context, intentUri, title, description,
                        iconId, extras));
    }

    /**
     * Creates a notification with the passed in data which may then be shown
     * in the status bar.
     * See showNotification(...) for more information about the notifications.
     *
     * @param context     The Context from where the method is called.
     * @param activity    The activity class that should be targeted.
     * @param title       The title of the notification.
     * @param description The description of the notification.
     * @param iconId      The id for a drawable resource to use for the small icon. In case it is not
     *                    valid, the method will try to fall back to the icon specified in the manifest.
     * @param extras      Any extra data to attach to the notification.
     * @return A Notification.
     */
    public Notification createNotification(Context context,
                                           Class<? extends Activity> activity,
                                           String title,
                                           String description,
                                           int iconId,
                                           Bundle extras) {
        // An id that fails to load is replaced with the app icon from the manifest before
        // building.
        if (!isValidIcon(context, iconId)) {
            MLLog.e(
                    "ML[MLNotificationManager]",
                    "Icon id: "
                            + iconId
                            + " is not a valid drawable. Trying to fall back to default "
                            + "app icon.");
            iconId = ManifestInfo.getApplicationIcon(context.getApplicationContext());
        }
        // A 0 id is only logged; the notification is still built with it.
        if (iconId == 0) {
            MLLog.e(
                    "ML[MLNotificationManager]",
                    "Could not find a valid icon id for this app. This is required to "
                            + "create a Notification object to show in the status bar. "
                            + "Make sure that the <application> in in your Manifest.xml has"
                            + " a valid android:icon attribute.");
        }

        // BigTextStyle shows the full description when expanded; collapsed, the content text is
        // shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description));

        // With no activity there is no content intent, so a tap only dismisses the notification.
        if (activity != null) {
            Intent intent = new Intent();

            intent.setClass(context, activity);

            if (extras != null) {
                intent.putExtras(extras);
            }

            // Each notification gets its own request code, so its PendingIntent and extras stay
            // separate from older ones. FLAG_UPDATE_CURRENT only matters if a code repeats after
            // the int wraps around.
            builder.setContentIntent(
                    PendingIntent.getActivity(context, requestCode++, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
        builder.setAutoCancel(true);
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

        return builder.build();
    }

    /**
     * Creates a notification with the passed in data which may then be shown
     * in the status bar.
     * See showNotification(...) for more information about the notifications.
     *
     * @param context     The Context from where the method is called.
     * @param intentUri   The URI for which an intent will be created.
     * @param title       The title of the notification.
     * @param description The description of the notification.
     * @param iconId      The id for a drawable resource to use for the small icon. In case it is not
     *                    valid, the method will try to fall back to the icon specified in the manifest.
     * @param extras      Any extra data to attach to the notification.
     * @return A Notification.
     */
    public Notification createNotification(Context context, Uri intentUri,
                                           String title, String description, int iconId, Bundle extras) {

        if (!isValidIcon(context, iconId)) {
            MLLog.e(
                    "ML[MLNotificationManager]",
                    "Icon id: "
                            + iconId
                            + " is not a valid drawable. Trying to fall back to default "
                            + "app icon.");
            iconId = ManifestInfo.getApplicationIcon(context.getApplicationContext());
        }
        if (iconId == 0) {
            MLLog.e(
                    "ML[MLNotificationManager]",
                    "Could not find a valid icon id for this app. This is required to "
                            + "create a Notification object to show in the status bar. "
                            + "Make sure that the <application> in in your Manifest.xml has"
                            + " a valid android:icon attribute.");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description));

        // With no URI there is no content intent, so a tap only dismisses the notification.
        if (intentUri != null) {
            // ACTION_VIEW opens whichever activity the system picks for this URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);

            if (extras != null) {
                intent.putExtras(extras);
            }

            builder.setContentIntent(
                    PendingIntent.getActivity(context, requestCode++, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
        builder.setAutoCancel(true);
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

        return builder.build();
    }


    /**
     * -1 marks an id not yet checked. An id the resources cannot find, such as 0, raises
     * NotFoundException and is stored as invalid.
     */
    private boolean isValidIcon(Context context, int iconId) {
        int value = iconCache.get(iconId, -1);

        if (value == -1) {
            Resources resources = context.getResources();
            Drawable icon = null;

            try {
                icon = resources.getDrawable(iconId);
            } catch (Resources.NotFoundException e) {
                // keep icon null
            }

            value = (icon == null) ? 0 : 1;
            iconCache.put(iconId, value);
        }

        return value == 1;
    }
}
