/*
 * Builds CustomDialog instances from settings gathered in a Builder. Each Builder setter writes
 * into one DialogController.DialogParams object and returns the same Builder, so calls can be
 * chained. No dialog exists until create(). create() makes the dialog, which builds its own
 * DialogController from itself and its Window, then hands that controller to params.apply and sets
 * the cancel, dismiss and key behaviour taken from the same params.
 */
package com.ixdelin.mobile.module.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ixdelin.mobile.module.common.R;

public class CustomDialog extends Dialog {
    private DialogController controller;

    public CustomDialog(Context context, int style) {
        super(context, style);
        // The controller is built here so that create() can apply params to it right after
        // construction.
        this.controller = new DialogController(this, this.getWindow());
    }

    public static class Builder {
        private final DialogController.DialogParams params;

        public Builder(Context context) {
            // With no theme given, the dialog uses R.style.dialog.
            this(context, R.style.dialog);
        }

        public Builder(Context context, int themeResId) {
            this.params = new DialogController.DialogParams(context, themeResId);
        }

        public CustomDialog.Builder setContentView(int layoutId) {
            this.params.layoutId = layoutId;
            return this;
        }

        public CustomDialog.Builder setMessage(int messageId) {
            // Clears any stored message object so that only the resource id set here stays in
            // params.
            this.params.message = null;
            this.params.messageId = messageId;
            return this;
        }

        public CustomDialog.Builder setText(int id, CharSequence text) {
            this.params.texts.put(id, text);
            return this;
        }

        public CustomDialog.Builder setOnClickListener(int id, View.OnClickListener listener) {
            this.params.clickListeners.put(id, listener);
            return this;
        }

        public CustomDialog.Builder useScaleAnimation() {
            this.params.animationStyle = R.style.dialog_scale_anim;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(this.params.context, this.params.themeResId);
            this.params.apply(dialog.controller);
            dialog.setCancelable(this.params.cancelable);
            // Outside-touch cancelling is switched on only for cancelable dialogs; otherwise it is
            // left untouched.
            if (this.params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }

            dialog.setOnCancelListener(this.params.onCancelListener);
            dialog.setOnDismissListener(this.params.onDismissListener);
            // Cancel and dismiss listeners are set even when null, but the key listener is set
            // only when one was given.
            if (this.params.onKeyListener != null) {
                dialog.setOnKeyListener(this.params.onKeyListener);
            }

            return dialog;
        }
    }
}
