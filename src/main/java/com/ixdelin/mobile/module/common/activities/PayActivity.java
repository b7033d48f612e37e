/*
 * Pays a cashier order. onCreate shows the subject and formatted price from the intent, then waits
 * for the confirm button, which joins orderId, bilNum and order_price with colons. pay runs the
 * payment SDK's blocking payV2 on a new thread and posts its resultStatus back to the main thread.
 * There onPayResult either shows the unpaid toast and stays, or shows success, returns RESULT_OK
 * with orderId and callback_url, and finishes.
 */
package com.ixdelin.mobile.module.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.util.PriceUtils;
import com.ixdelin.mobile.module.common.util.ToastUtils;

import java.util.Map;

/**
 * The payment screen of a cashier order: shows its subject and price (extras order_subject, order_price in
 * cents) and pays it through the payment channel; when paid it ends with RESULT_OK and hands back its
 * orderId and callback_url.
 */
public class PayActivity extends Activity {
    /**
     * The only resultStatus taken as paid. Comparing from the constant's side means a null status
     * simply counts as unpaid.
     */
    private static final String PAID = "9000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_pay);
        setTitle(R.string.pay_title);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.pay_subject)).setText(intent.getStringExtra("order_subject"));
        ((TextView) findViewById(R.id.pay_price)).setText(PriceUtils.formatPrice(intent.getLongExtra("order_price", 0)));
        findViewById(R.id.pay_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, orderId A1, bilNum B2 and price 1500 give A1:B2:1500. An absent
                // string extra becomes the text null, and an absent price becomes 0.
                pay(intent.getStringExtra("orderId") + ":" + intent.getStringExtra("bilNum") + ":"
                        + intent.getLongExtra("order_price", 0));
            }
        });
    }

    private void pay(final String orderInfo) {
        // Bound to the main looper before the thread starts, so the result is handled where views
        // may be touched and finish may be called.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment ends, which is why it runs on its own thread
                // rather than the main one.
                final Map<String, String> result = new PayTask(PayActivity.this).payV2(orderInfo, true);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

    private void onPayResult(String status) {
        if (!PAID.equals(status)) {
            ToastUtils.showToast(this, R.string.pay_unpaid);
            return;
        }
        ToastUtils.showToast(this, R.string.pay_success);
        // The result carries the same orderId and callback_url the screen was started with, so the
        // caller can match it to its order.
        setResult(RESULT_OK, new Intent().putExtra("orderId", getIntent().getStringExtra("orderId"))
                .putExtra("callback_url", getIntent().getStringExtra("callback_url")));
        finish();
    }
}
