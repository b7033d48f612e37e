package com.ixdelin.mobile.module.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.ixdelin.mobile.module.common.R;

public class LoadingDialogs {

    // a spinner that cannot be cancelled; the caller shows and dismisses it
    public static Dialog create(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        return dialog;
    }
}
