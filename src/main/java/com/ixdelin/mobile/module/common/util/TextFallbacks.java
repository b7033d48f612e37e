package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Sets a title or text from resources: empty when the flag resource is true,
 * otherwise the given string, or the default one when that string is empty.
 */
public class TextFallbacks {

    public static void setToolbarTitleOrDefault(Context c, Toolbar toolbar, int emptyResId, int defId, int titleResId) {
        // The flag resource takes precedence: when it is true, the title is empty whatever the
        // other resources hold.
        if (c.getResources().getBoolean(emptyResId)) {
            toolbar.setTitle("");
        } else {
            String title = c.getString(titleResId);
            // Falls back to defId when the titleResId string resolves to empty.
            toolbar.setTitle(TextUtils.isEmpty(title) ? defId : titleResId);
        }
    }

    public static void setTextOrDefault(Context c, TextView tv, int emptyResId, int defId, int textResId) {
        if (c.getResources().getBoolean(emptyResId)) {
            tv.setText("");
        } else {
            String text = c.getString(textResId);
            tv.setText(TextUtils.isEmpty(text) ? defId : textResId);
        }
    }
}
