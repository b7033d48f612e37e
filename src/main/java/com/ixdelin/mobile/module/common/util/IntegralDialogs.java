/*
 * Shows an alert when the user does not have enough points. If the integral_buy_available resource
 * is 1, the dialog shows the caller's message, its confirm button opens the buy-points page
 * through gotoBuyIntegral, and cancelClick becomes the negative button. Otherwise a fixed message
 * is shown with a single confirm button.
 */
package com.ixdelin.mobile.module.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.ixdelin.mobile.module.common.R;

/**
 * Dialog shown when points are not enough, with an optional jump to buying points.
 */
public class IntegralDialogs {

    public static void showIntegralDialog(final Activity activity, int stringRes, DialogInterface.OnClickListener cancelClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (activity.getResources().getInteger(R.integer.integral_buy_available) == 1) {
            builder.setMessage(stringRes);
            builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    gotoBuyIntegral(activity);
                }
            }).setNegativeButton(R.string.dialog_cancel, cancelClick);
        } else {
            builder.setMessage(R.string.point_not_enough_dialog_message);
            // In this branch the only button runs cancelClick if one was given, or else just
            // dismisses; stringRes is not used.
            builder.setPositiveButton(R.string.dialog_confirm, cancelClick == null ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            } : cancelClick);
        }
        builder.create().show();
    }

    public static void gotoBuyIntegral(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("ixdelin.action.goto");
        // The link is the app_id string followed by "://module.account.buy.integral", sent with
        // the custom goto action.
        intent.setData(Uri.parse(activity.getString(R.string.app_id).concat("://module.account.buy.integral")));
        activity.startActivity(intent);
    }
}
