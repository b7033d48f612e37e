package com.ixdelin.mobile.module.common.listener;

import android.content.Intent;

/**
 * What the share sheet needs to hear from its host activity.
 */
public interface ShareActivityListener {
    void onNewIntent(Intent data);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
