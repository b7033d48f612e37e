/*
 * Turns a pay link into a cashier order and opens PayActivity for it, in a B2C variant and a BBC
 * variant that also carries a mall ID. Each open method checks login, takes the price (and for BBC
 * the mall) from the link path and paramURL and billNum from its query. It stores them in static
 * fields that the matching create method reads to build the request. A static payInProgress flag
 * blocks a second open until the request fails, a BBC response is null, or one second has passed
 * since the pay page was started.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierCreateRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a cashier order from a pay link and opens the pay page.
 */
public class PayRouter {

    /**
     * While this is true, both open methods return at once without doing anything.
     */
    private static boolean payInProgress = false;
    /**
     * Price taken from the link as a whole number and sent unchanged as both the pay price and the
     * total price.
     */
    private static long payPrice;
    private static String mallId;
    private static String callbackUrl;

    /**
     * B2C payment.
     */
    public static void openB2cPay(Context context, String... param) {
        if (AccountManager.getInstance().isNotLoggedIn(context) || TextUtils.isEmpty(AccountManager.getInstance().getMemberId(context))) {
            LoginRouter.loginOrFallback(context);
            return;
        }
        if (payInProgress) return;

        // Only param[0], the pay link, is read.
        Uri uri = Uri.parse(param[0]);
        List<String> segments = new ArrayList<>(uri.getPathSegments());
        // Dropping a leading "maxh5" segment keeps the price at index 1; for example, both
        // /maxh5/x/1200 and /x/1200 give "1200".
        if (segments.get(0).equals("maxh5")) segments.remove(0);

        callbackUrl = "";
        // Null when the link has no paramURL, and then PayActivity receives a null callback_url.
        callbackUrl = uri.getQueryParameter("paramURL");

        payPrice = 0;
        String priceStr = segments.get(1);
        // A price that is not a number leaves payPrice at 0, which the next check rejects with a
        // toast.
        try { payPrice = Long.parseLong(priceStr); } catch (Exception e) { e.printStackTrace(); }

        // Zero or negative prices stop here, before payInProgress is set.
        if (payPrice <= 0) { ToastUtils.showToast(context, R.string.pay_money_null); return; }

        String billNum = uri.getQueryParameter("billNum");
        // The flag is set only after every check passes, so the early returns never leave it set.
        payInProgress = true;
        createB2cOrder(context, billNum);
    }

    private static void createB2cOrder(final Context context, String billNum) {
        CashierCreateRequest req = new CashierCreateRequest();
        req.setMemberId(AccountManager.getInstance().getMemberId(context));
        req.setPayPrice(payPrice);
        req.setTitle("b2c pay module");
        req.setTotalPrice(payPrice);
        req.setBillNum(billNum);

        ApiClient.getInstance().createCashier(req, new ApiCallback<CashierCreateInfo>() {
            @Override
            public void onSuccess(CashierCreateInfo cashierCreateInfo) {
                // B2C success uses payType 16 and the cashier name as the subject.
                Intent i = new Intent(context, PayActivity.class);
                i.putExtra("orderId", String.valueOf(cashierCreateInfo.getId()));
                i.putExtra("bilNum", cashierCreateInfo.getBillNum());
                i.putExtra("order_price", cashierCreateInfo.getPayPrice());
                i.putExtra("order_subject", cashierCreateInfo.getCashierName());
                i.putExtra("payType", 16);
                i.putExtra("callback_url", callbackUrl);
                context.startActivity(i);
                // Clearing the flag one second after launch means a repeated open in that second
                // is ignored; the Handler posts to the looper of the thread that runs this
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() { payInProgress = false; }
                }, 1000);
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils.showToast(context, e);
                payInProgress = false;
            }
        });
    }

    /**
     * BBC payment for a mall.
     */
    public static void openBbcPay(Context context, String... param) {
        if (AccountManager.getInstance().isNotLoggedIn(context) || TextUtils.isEmpty(AccountManager.getInstance().getMemberId(context))) {
            LoginRouter.loginOrFallback(context);
            return;
        }
        if (payInProgress) return;

        Uri uri = Uri.parse(param[0]);
        List<String> segments = new ArrayList<>(uri.getPathSegments());
        if (segments.get(0).equals("maxh5")) segments.remove(0);

        callbackUrl = "";
        callbackUrl = uri.getQueryParameter("paramURL");

        payPrice = 0;
        String priceStr = segments.get(1);
        try { payPrice = Long.parseLong(priceStr); } catch (Exception e) { e.printStackTrace(); }

        if (payPrice <= 0) { ToastUtils.showToast(context, R.string.pay_money_null); return; }

        // The mall ID is the segment after the price; for example, /x/1200/m1 gives mall "m1".
        mallId = segments.get(2);
        String billNum = uri.getQueryParameter("billNum");
        payInProgress = true;
        createBbcOrder(context, billNum);
    }

    private static void createBbcOrder(final Context context, String billNum) {
        CashierCreateRequest req = new CashierCreateRequest();
        req.setMallId(mallId);
        req.setMemberId(AccountManager.getInstance().getMemberId(context));
        req.setPayPrice(payPrice);
        req.setTitle("bbc pay module");
        req.setTotalPrice(payPrice);
        req.setBillNum(billNum);

        ApiClient.getInstance().createCashier(req, new ApiCallback<CashierCreateInfo>() {
            @Override
            public void onSuccess(CashierCreateInfo cashierCreateInfo) {
                // A null response clears the flag without opening anything.
                if (cashierCreateInfo != null) {
                    Intent i = new Intent(context, PayActivity.class);
                    i.putExtra("orderId", String.valueOf(cashierCreateInfo.getId()));
                    i.putExtra("mall_id", cashierCreateInfo.getMallId());
                    i.putExtra("bilNum", cashierCreateInfo.getBillNum());
                    i.putExtra("order_price", cashierCreateInfo.getPayPrice());
                    i.putExtra("order_subject", cashierCreateInfo.getMallName());
                    // BBC uses payType 17, adds mall_id and uses the mall name as the subject.
                    i.putExtra("payType", 17);
                    i.putExtra("callback_url", callbackUrl);
                    context.startActivity(i);
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() { payInProgress = false; }
                    }, 1000);
                } else {
                    payInProgress = false;
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils.showToast(context, e);
                payInProgress = false;
            }
        });
    }
}
