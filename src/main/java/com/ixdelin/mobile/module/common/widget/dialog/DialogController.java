/*
 * Holds a dialog and its window. DialogParams collects settings, and apply writes them into the
 * dialog in one pass. apply sets the content view first, because every later step looks views up
 * in it. It then sets the message, the extra texts and the click listeners keyed by view id, and
 * finally the window animation.
 */
package com.ixdelin.mobile.module.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

/**
 * Fills a CustomDialog: its layout (by default one message, @id/dialog_message), the texts and click
 * listeners of the layout's views, and its animation.
 */
class DialogController {
    private final Dialog dialog;
    private final Window window;

    DialogController(Dialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    static class DialogParams {
        final Context context;
        final int themeResId;
        int layoutId;
        CharSequence message;
        int messageId;
        /**
         * Keyed by view id in the content layout. Each id must exist there, and ids in texts must
         * belong to TextViews, or the lookup in apply fails.
         */
        final SparseArray<CharSequence> texts = new SparseArray<CharSequence>();
        final SparseArray<View.OnClickListener> clickListeners = new SparseArray<View.OnClickListener>();
        int animationStyle;
        boolean cancelable = true;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnDismissListener onDismissListener;
        DialogInterface.OnKeyListener onKeyListener;

        DialogParams(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        void apply(DialogController controller) {
            // Zero means no layout was chosen, so the single-message layout is used.
            controller.dialog.setContentView(layoutId != 0 ? layoutId : R.layout.mcommon_dialog_message);
            if (message != null || messageId != 0) {
                // When both are set, the text message wins over the resource id. Whichever layout
                // is in use must contain dialog_message.
                controller.setText(R.id.dialog_message, message != null ? message : context.getString(messageId));
            }
            // Texts are applied after the message, so an entry keyed by dialog_message replaces
            // it.
            for (int i = 0; i < texts.size(); i++) {
                controller.setText(texts.keyAt(i), texts.valueAt(i));
            }
            for (int i = 0; i < clickListeners.size(); i++) {
                controller.dialog.findViewById(clickListeners.keyAt(i)).setOnClickListener(clickListeners.valueAt(i));
            }
            // Zero leaves the window's animation unchanged.
            if (animationStyle != 0) {
                controller.window.setWindowAnimations(animationStyle);
            }
        }
    }

    private void setText(int id, CharSequence text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }
}
