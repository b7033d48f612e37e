/*
 * Shows a voucher popup when more than 12 hours have passed since it was last shown. showIfNeeded
 * reads the last show time from preferences. fetchVouchers loads vouchers and filters them into
 * the vouchers field, and showVoucherDialog shows that list and saves the new time. The time is
 * saved only when the dialog actually appears, so a failed or empty fetch lets the next call try
 * again.
 */
package com.ixdelin.mobile.module.common.util;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvomex.utils.PreferencesUtils;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.HomeVoucherResponse;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.PopupDialog;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the home voucher popup at most once every 12 hours.
 */
public class VoucherPopup {

    private Activity activity;
    /**
     * Filtered list from the latest successful fetch, handed to the adapter; replaced on each
     * fetch.
     */
    private List<Voucher> vouchers;

    public VoucherPopup(Activity activity) {
        this.activity = activity;
    }

    public void showIfNeeded() {
        long time = PreferencesUtils.getLong(activity, "popupVoucher", "popupTime", 0L);
        // 12 * 60 * 60 * 1000 is 43,200,000 ms and fits in an int. With no stored time (0), the
        // difference is the current time, so the first call always fetches.
        if (System.currentTimeMillis() - time > 12 * 60 * 60 * 1000) {
            fetchVouchers();
        }
    }

    private void fetchVouchers() {
        ApiClient.getInstance().getHomeVouchers(new ApiCallback<HomeVoucherResponse>() {
            @Override
            public void onSuccess(HomeVoucherResponse response) {
                if (response != null && response.getVouchers() != null && response.getVouchers().size() > 0) {
                    vouchers = new ArrayList<>();
                    for (Voucher v : response.getVouchers()) {
                        // With keepShowSwitch on, every voucher is kept; otherwise only those not
                        // yet received. For example, 3 vouchers with 2 received leave 1.
                        if (response.isKeepShowSwitch()) {
                            vouchers.add(v);
                        } else if (!v.isReceived()) {
                            vouchers.add(v);
                        }
                    }
                    // If every voucher was already received, neither the dialog nor the time is
                    // saved, so the next call fetches again.
                    if (!vouchers.isEmpty()) {
                        showVoucherDialog(response);
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    private void showVoucherDialog(HomeVoucherResponse response) {
        // The network callback can arrive after the activity has started finishing, and no dialog
        // is shown then.
        if (activity == null || activity.isFinishing()) return;

        final Activity host = activity;
        final PopupDialog dialog = new PopupDialog(host, R.style.CustomizeDialog);
        dialog.setContentView(R.layout.mcommon_popup_voucher_dialog);
        // Not cancelable, so back presses and outside taps do nothing; only the close view
        // dismisses it.
        dialog.setCancelable(false);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        View close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(response.getTitle());

        // The adapter gets a boolean that is true when the response's module type is 2.
        VoucherAdapter voucherAdapter = new VoucherAdapter(vouchers, response.getModuleType() == 2);
        recyclerView.setAdapter(voucherAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, DimenUtils.dp2px(activity, 4), 0));
        dialog.show();

        // Saved after show(), so the 12-hour window starts when the popup appears.
        PreferencesUtils.putLong(activity, "popupVoucher", "popupTime", System.currentTimeMillis());
    }
}
