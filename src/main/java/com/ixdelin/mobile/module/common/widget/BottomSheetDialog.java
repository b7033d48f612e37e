package com.ixdelin.mobile.module.common.widget;

import android.content.Context;

/**
 * A dialog that slides up from the bottom of the screen.
 */
public class BottomSheetDialog extends android.support.design.widget.BottomSheetDialog {

    public BottomSheetDialog(Context context) {
        super(context);
    }
}
