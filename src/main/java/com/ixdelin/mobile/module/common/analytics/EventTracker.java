/*
 * Sends analytics events through Umeng's MobclickAgent. Each track method fills a map with its own
 * key names and hands it to addCommonParams. addCommonParams adds the user id, turns orderId and
 * productId into strings and sends the event under the given id. sendPayEvent holds the shared
 * field set that PayOrderDetail and PayProductCategory send under their own event ids.
 */
package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;
import android.os.Bundle;

import com.ixdelin.mobile.module.common.util.AccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventTracker {

    /**
     * Changes the caller's map in place before sending it. A missing user id is sent as an empty
     * string. orderId and productId are always sent as strings whatever the caller passed; for
     * example, the int 42 from sendPayEvent becomes "42", matching the String ids from
     * trackViewProduct.
     */
    public static void addCommonParams(Context context, String eventId, Map<String, Object> args) {

        String userId = AccountManager.getInstance().getUserId(context);
        if(userId == null) userId = "";
        args.put("userId", userId);

        if (args.get("orderId") != null) {
            args.put("orderId", String.valueOf(args.get("orderId")));
        }

        if (args.get("productId") != null) {
            args.put("productId", String.valueOf(args.get("productId")));
        }
        MobclickAgent.onEventObject(context, eventId, args);
    }

    public static void putCommonParams(Context context) {
        Map<String, String> args = new HashMap<>();
        String userId = AccountManager.getInstance().getUserId(context);
        if (userId == null) userId = "";
        args.put("userId", userId);

        // The channel comes from the application's manifest meta-data key ml_channel and falls
        // back to an empty string when there is no meta-data bundle or no such key.
        Bundle bundle = context.getApplicationInfo().metaData;
        String channel = "";
        if (bundle != null
                && bundle.containsKey("ml_channel"))
            channel = bundle.getString("ml_channel", "");
        args.put("channel", channel);
    }

    private static void trackViewProduct(Context context, String productId, String productName, String productType) {
        Map<String, Object> m = new HashMap<>();
        m.put("productId", productId); //商品ID
        m.put("productName", productName); //商品名称
        m.put("productType", productType); //商品类别
        addCommonParams(context, "ViewProduct", m);
    }

    /**
     * Only the first type in the list is reported; a null or empty list reports an empty type.
     */
    public static void trackViewProductList(Context context, String productId, String productName, List<String> productType) {
        if(productType != null) {
            trackViewProduct(context, productId, productName, productType.size() > 0? productType.get(0) : "");
        } else {
            trackViewProduct(context, productId, productName, "");
        }
    }


    /**
     * The phone number goes out under the key "tel".
     */
    public static void trackSignUp(Context context, String phone) {
        Map<String, Object> m = new HashMap<>();
        m.put("tel", phone);
        addCommonParams(context, "SignUp", m);
    }

    /**
     * Prices and amounts are passed as numbers; only orderId is turned into a string by
     * addCommonParams.
     */
    public static void trackPayOrder(Context context, String orderId, long orderTotalPrice, int shipPrice, long allowanceAmount, String allowanceType, long paymentAmount, int paymentMethod) {
        Map<String, Object> m = new HashMap<>();
        m.put("orderId", orderId); //订单ID
        m.put("orderTotalPrice", orderTotalPrice); //订单总额
        m.put("shipPrice", shipPrice); //运费
        m.put("allowanceAmount", allowanceAmount); //折扣金额
        m.put("allowanceType", allowanceType); //折扣类型
        m.put("paymentAmount", paymentAmount); //支付金额
        m.put("paymentMethod", paymentMethod); //支付方式
        EventTracker.addCommonParams(context, "PayOrder", m);
    }

    public static void trackPayOrderDetail(Context context, String orderId, int productId, String productName, String productType, long productUnitPrice, int productAmount, long productTotalPrice, long productAllowanceAmount, String productAllowanceType, long productPaymentAmount, int paymentMethod) {
        sendPayEvent("PayOrderDetail", context, orderId, productId, productName, productType, productUnitPrice, productAmount, productTotalPrice, productAllowanceAmount, productAllowanceType, productPaymentAmount, paymentMethod);
    }

    /**
     * Public so other event ids can reuse the same field set; productId arrives as an int and is
     * sent as a string.
     */
    public static void sendPayEvent(String eventId, Context context, String orderId, int productId, String productName, String productType, long productUnitPrice, int productAmount, long productTotalPrice, long productAllowanceAmount, String productAllowanceType, long productPaymentAmount, int paymentMethod) {
        Map<String, Object> m = new HashMap<>();
        m.put("orderId", orderId); //订单ID
        m.put("productId", productId); //商品ID
        m.put("productName", productName); //商品名称
        m.put("productType", productType); //商品类别
        m.put("productUnitPrice", productUnitPrice); //商品单价
        m.put("productAmount", productAmount); //购买数量
        m.put("productTotalPrice", productTotalPrice); //商品总额
        m.put("productAllowanceAmount", productAllowanceAmount); //折扣金额
        m.put("productAllowanceType", productAllowanceType); //折扣类型
        m.put("productPaymentAmount", productPaymentAmount); //支付金额
        m.put("paymentMethod", paymentMethod); //支付方式
        EventTracker.addCommonParams(context, eventId, m);
    }

    public static void trackPayProductCategory(Context context, String orderId, int productId, String productName, String productType, long productUnitPrice, int productAmount, long productTotalPrice, long productAllowanceAmount, String productAllowanceType, long productPaymentAmount, int paymentMethod) {
        sendPayEvent("PayProductCategory", context, orderId, productId, productName, productType, productUnitPrice, productAmount, productTotalPrice, productAllowanceAmount, productAllowanceType, productPaymentAmount, paymentMethod);
    }


    /**
     * The article id and title are reported under categoryId and categoryName; seq is the item's
     * position and the two flags mark recommended and banner items.
     */
    public static void trackViewProductCategory(Context context, String articleId, String articleTitle, boolean isCmsRecommendation, boolean cmsBanner, int seq) {
        Map<String, Object> m = new HashMap<>();
        m.put("categoryId", articleId); //分类ID
        m.put("categoryName", articleTitle); //分类名字
        m.put("recommend", isCmsRecommendation); //是否精选
        m.put("banner", cmsBanner); //是否banner
        m.put("seq", seq); //位置
        addCommonParams(context, "ViewProductCategory", m);
    }
}
