package com.ixdelin.mobile.appmaker;

import android.app.Application;

import com.dalvomex.DalvoMex;
import com.dalvomex.zxd.R;
import com.ixdelin.mobile.module.common.analytics.UmengAnalytics;
import com.ixdelin.mobile.module.common.util.ShareConfig;

/**
 * The app's start: the SDK on its server (app id, key and address from resources), the H5 settings and
 * the analytics.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DalvoMex.initialize(this, getString(R.string.ml_app_id), getString(R.string.ml_app_key),
                getString(R.string.ml_server_url));
        ShareConfig.init(this);
        UmengAnalytics.init(this);
    }
}
