/*
 * Passes an activity's new intents, activity results and destruction on to its one
 * ShareActivityListener, when one is set. Each of these goes to the listener after the framework's
 * handling, except destruction.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.ixdelin.mobile.module.common.listener.ShareActivityListener;

/**
 * The base of the app's screens that share: hands the share sheet what comes back to the screen.
 */
public class CommonActivity extends AppCompatActivity {
    private ShareActivityListener activityListener;

    /**
     * Only one listener is held: setting another replaces it, and null stops the forwarding.
     */
    public void setActivityListener(ShareActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (activityListener != null) {
            activityListener.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityListener != null) {
            activityListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener hears of destruction before super.onDestroy, while the activity is still
        // whole.
        if (activityListener != null) {
            activityListener.onDestroy();
        }
        super.onDestroy();
    }
}
