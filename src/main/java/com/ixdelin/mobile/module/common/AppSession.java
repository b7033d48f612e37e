package com.ixdelin.mobile.module.common;

import android.content.Context;
import android.view.View;

import com.dalvomex.DalvoMex;

/**
 * The app's session with its main screen: the main screen attaches itself as the host, and the modules
 * ask the session to switch tabs, reach the badge or hear of a login.
 */
public class AppSession {

    public interface Host {
        void selectImTab();

        void selectSupportTab();

        View getBadgeView();

        void onLogin();

        Context getContext();
    }

    private static final AppSession instance = new AppSession();
    private Host host;

    public static AppSession getInstance() {
        return instance;
    }

    // the application context, as the app's start handed it to the SDK
    public static Context getContext() {
        return DalvoMex.getApplicationContext();
    }

    public void attach(Host host) {
        this.host = host;
    }

    public void detach(Host host) {
        if (this.host == host) {
            this.host = null;
        }
    }

    public void selectImTab() {
        if (host != null) {
            host.selectImTab();
        }
    }

    public void selectSupportTab() {
        if (host != null) {
            host.selectSupportTab();
        }
    }

    public View getBadgeView() {
        return host == null ? null : host.getBadgeView();
    }

    public void onLogin() {
        if (host != null) {
            host.onLogin();
        }
    }
}
