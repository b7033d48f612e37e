package com.ixdelin.mobile.module.common.activities;

import android.app.Activity;
import android.os.Bundle;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.util.ToastUtils;

/**
 * Stand-in for the code scanner: the camera is a device this project cannot have, so it says so and
 * returns no code (RESULT_CANCELED).
 */
public class ScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.showToast(this, R.string.scanner_no_camera);
        setResult(RESULT_CANCELED);
        finish();
    }
}
