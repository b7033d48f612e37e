package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay payment SDK (a billing service this project cannot have): every payment ends
 * unpaid ("resultStatus" 6001, cancelled by the user) unless a test has set the next answer with
 * {@link #setNextResultForTest}.
 */
public class PayTask {
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next payment (e.g. "9000", paid). */
    public static void setNextResultForTest(String status) {
        nextStatus = status;
    }

    /**
     * orderInfo is ignored; the real SDK sends it for payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", nextStatus == null ? "6001" : nextStatus);
        result.put("memo", nextStatus == null ? "unpaid" : "");
        nextStatus = null;
        return result;
    }
}
