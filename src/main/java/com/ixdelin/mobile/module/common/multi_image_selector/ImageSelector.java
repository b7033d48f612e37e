/*
 * Configures and launches the picker screen. The fluent methods collect three flags, and start,
 * from an activity or a fragment, packs them as extras into an intent for
 * MultiImageSelectorActivity and starts it for a result under the caller's request code, so the
 * result arrives in that caller's onActivityResult.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Picks images from the device (and the camera if shown); the paths come back in the result's
 * select_result.
 */
public class ImageSelector {
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Package-private so that a subclass in this package can switch it on, as the video selector
     * does; create here leaves it false.
     */
    boolean video;
    private boolean showCamera;
    private boolean multi;

    public static ImageSelector create(Context context) {
        return new ImageSelector();
    }

    public ImageSelector showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImageSelector multi() {
        this.multi = true;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getContext()), requestCode);
    }

    private Intent intent(Context context) {
        return new Intent(context, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_VIDEO, video)
                .putExtra(MultiImageSelectorActivity.EXTRA_CAMERA, showCamera)
                .putExtra(MultiImageSelectorActivity.EXTRA_MULTI, multi);
    }
}
