package com.ixdelin.mobile.module.cms.api;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import okhttp3.ResponseBody;

/**
 * The CMS paths of the app's backend: a category's articles, and buying an article with points.
 */
public class CmsApi {
    private static final CmsApi instance = new CmsApi();

    public static CmsApi getInstance() {
        return instance;
    }

    /** A page of the articles of a model (a CMS module's category). */
    public void getArticles(String model, int skip, int limit, ApiCallbacks.ApiCallback<MaxResponse<Cms>> callback) {
        ApiClient.getInstance().get("/cms/articles?model=" + model + "&skip=" + skip + "&limit=" + limit, callback);
    }

    /** Buys an article with the signed-in member's points; refused when they are short. */
    public void payArticle(String id, ApiCallbacks.ApiCallback<ResponseBody> callback) {
        ApiClient.getInstance().post("/cms/articles/" + id + "/pay", new Object(), callback);
    }
}
