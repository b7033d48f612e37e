package com.ixdelin.mobile.module.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvomex.DalvoMex;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierCreateRequest;
import com.ixdelin.mobile.module.common.models.HomeVoucherResponse;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.util.AccountManager;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's backend (its address is the string resource app_server_url). Requests carry the signed-in
 * user's token; answers are read with Gson into the callback's type, or handed on as the raw body.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static ApiClient instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Checks a community order's pick-up code, which is used up by it. */
    public void verifyPickUpCode(String code, ApiCallbacks.ApiCallback<ResponseBody> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        post("/community/pickup/verify", body, callback);
    }

    /** Signs in with the token of the carrier's one-key login; the answer is the login info. */
    public void loginByAliToken(String token, ApiCallbacks.ApiCallback<ResponseBody> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        post("/login/aliyun", body, callback);
    }

    public void createCashier(CashierCreateRequest request, ApiCallbacks.ApiCallback<CashierCreateInfo> callback) {
        post("/cashier", request, callback);
    }

    public void getHomeVouchers(ApiCallbacks.ApiCallback<HomeVoucherResponse> callback) {
        call(new Request.Builder().url(url("/vouchers/home")), callback);
    }

    /** The best-selling products, a page of them. */
    public void getPopularProducts(int skip, int limit, ApiCallbacks.ApiCallback<MaxResponse<Product>> callback) {
        call(new Request.Builder().url(url("/products?sort=popular&skip=" + skip + "&limit=" + limit)), callback);
    }

    /** The newest products, a page of them. */
    public void getNewProducts(int skip, int limit, ApiCallbacks.ApiCallback<MaxResponse<Product>> callback) {
        call(new Request.Builder().url(url("/products?sort=new&skip=" + skip + "&limit=" + limit)), callback);
    }

    public void post(String path, Object body, ApiCallbacks.ApiCallback<?> callback) {
        call(new Request.Builder().url(url(path)).post(RequestBody.create(JSON, gson.toJson(body))), callback);
    }

    public String url(String path) {
        return DalvoMex.getApplicationContext().getString(R.string.app_server_url) + path;
    }

    public <T> void call(Request.Builder builder, final ApiCallbacks.ApiCallback<T> callback) {
        Context context = DalvoMex.getApplicationContext();
        String token = AccountManager.getInstance().getToken(context);
        if (!TextUtils.isEmpty(token)) {
            builder.header("X-Session-Token", token);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    byte[] bytes = response.body().bytes();
                    String text = new String(bytes, "UTF-8");
                    if (!response.isSuccessful()) {
                        JsonObject error = text.startsWith("{") ? gson.fromJson(text, JsonObject.class) : new JsonObject();
                        fail(callback, new ApiException(response.code(),
                                error.has("code") ? error.get("code").getAsInt() : response.code(),
                                error.has("message") ? error.get("message").getAsString() : response.message()));
                        return;
                    }
                    Type type = resultType(callback);
                    final Object result = type == ResponseBody.class
                            ? ResponseBody.create(response.body().contentType(), bytes) : gson.fromJson(text, type);
                    mainHandler.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callback.onSuccess((T) result);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, e);
                }
            }
        });
    }

    private void fail(final ApiCallbacks.ApiCallback<?> callback, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(e);
            }
        });
    }

    // the T of the caller's ApiCallback<T> subclass
    private static Type resultType(ApiCallbacks.ApiCallback<?> callback) {
        Type type = callback.getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }
}
