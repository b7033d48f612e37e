/*
 * Shows a prompt telling the user they are not logged in. Cancel just closes it, and the login
 * button hands off to LoginRouter.loginOrFallback with the same context.
 */
package com.ixdelin.mobile.module.forum.home;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixdelin.mobile.module.common.util.LoginRouter;
import com.ixdelin.mobile.module.forum.R;

public class LoginDialog {
    /**
     * 显示未登陆的dialog
     */
    public static void showLoginDialog(final Context context) {
        // Built with the caller's context and AppCompatAlertDialogStyle. The empty negative
        // handler still closes the dialog, since AlertDialog buttons dismiss it by default.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setMessage(R.string.have_not_login).setNegativeButton(R.string.activity_post_detail_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.goto_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginRouter.loginOrFallback(context);
                    }
                }).create();
        alertDialog.show();
    }

}
