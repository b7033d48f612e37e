package com.ixdelin.mobile.module.business.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.models.CartGroup;
import com.ixdelin.mobile.module.business.models.CartItem;
import com.ixdelin.mobile.module.business.models.ProductChapters;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiClient;

import java.util.List;

/**
 * The business module's calls to the app's backend, through ApiClient: the signed-in user's cart (its
 * groups per mall), a count in it, the order of a mall group, and an audio product's chapters, a page of 20.
 */
public class ApiManager {
    private static final int PAGE_SIZE = 20;
    private static ApiManager instance;

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public void getCart(ApiCallbacks.ApiCallback<List<CartGroup>> callback) {
        ApiClient.getInstance().get("/business/cart", callback);
    }

    /** Sets the count of a product in the cart; the answer is the whole cart. */
    public void updateCartCount(String itemId, int count, ApiCallbacks.ApiCallback<List<CartGroup>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("count", count);
        ApiClient.getInstance().post("/business/cart/" + itemId, body, callback);
    }

    /** Orders a mall group's products at its amount; the answer is the order: billNum, totalPrice. */
    public void createOrder(CartGroup group, ApiCallbacks.ApiCallback<JsonObject> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("mallId", group.getMallId());
        body.addProperty("totalPrice", group.getTotal());
        JsonArray items = new JsonArray();
        for (CartItem item : group.getItems()) {
            items.add(item.getId());
        }
        body.add("items", items);
        ApiClient.getInstance().post("/business/orders", body, callback);
    }

    public void getProductChapters(String productId, int offset, ApiCallbacks.ApiCallback<ProductChapters> callback) {
        ApiClient.getInstance().get("/business/products/" + productId + "/chapters?skip=" + offset + "&limit=" + PAGE_SIZE, callback);
    }
}
