package com.ixdelin.mobile.module.common.multi_image_selector;

import android.content.Context;

/**
 * Picks videos from the device (and the camera if shown).
 */
public class CameraImageSelector extends ImageSelector {

    public static CameraImageSelector create(Context context) {
        CameraImageSelector selector = new CameraImageSelector();
        selector.video = true;
        return selector;
    }
}
