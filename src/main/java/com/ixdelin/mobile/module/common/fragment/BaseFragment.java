/*
 * Base fragment offering a network check with a toast, plus empty refresh and visibility hooks for
 * subclasses to override.
 */
package com.ixdelin.mobile.module.common.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.common.util.NetworkUtils;

public class BaseFragment extends Fragment {
    /**
     * Set after the first silent-mode network toast, so later checks on the same fragment stay
     * quiet.
     */
    protected boolean errorShown;

    protected boolean checkNetwork() {
        return checkNetworkAndNotify(false);
    }

    /**
     * With notify true the toast shows on every failed check; with false it shows only once per
     * fragment. With no attached activity the check returns true.
     */
    protected boolean checkNetworkAndNotify(boolean notify) {
        FragmentActivity activity = getActivity();
        if (activity != null && !NetworkUtils.isNetworkAvailable(activity)) {
            if (notify) {
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.mcommon_error_net));
            } else if (!errorShown) {
                errorShown = true;
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.mcommon_error_net));
            }
            return false;
        }
        return true;
    }

    // Hook for subclasses; empty by default.
    public void onRefresh() {
    }

    /**
     * Empty hook; subclasses override it to react to visibility changes.
     */
    public void onVisibilityChanged(boolean visibility){

    }
}
