package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app backend's CMS and form-set paths, over its seed data: "articles" (each of a
 * model, paid with xIntegral points when isPay, a purchase holding validity days, 0 for ever),
 * "articlePurchases" ({userId, articleId, expirationTime}, 0 for ever) and "formsets" (each a userId's).
 * GET /cms/articles?model&skip&limit and GET /cms/articles/{id} as the signed-in user (if any) sees them,
 * with the server's time; POST /cms/articles/{id}/pay takes the points from the member, refused when they
 * are short; GET /formsets?skip&limit the user's forms, newest first; the form's H5 page
 * /maxh5/{app}/member/formset/{id}?dalvomex_userid&dalvomex_sessiontoken for its owner only.
 */
final class CmsBackend {
    private static final long DAY = 24L * 3600 * 1000;

    private final JSONObject seed;

    CmsBackend(JSONObject seed) {
        this.seed = seed;
    }

    Object route(String path, Map<String, String> query, JSONObject user)
            throws JSONException, SdkRestService.ApiError {
        String[] parts = path.substring(1).split("/");
        if (path.equals("/cms/articles")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            JSONArray articles = seed.getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {
                if (articles.getJSONObject(i).getString("model").equals(query.get("model"))) {
                    list.add(asSeenBy(articles.getJSONObject(i), user));
                }
            }
            return SdkRestService.page(list, query, 10);
        }
        if (parts.length == 3 && parts[1].equals("articles")) {
            return asSeenBy(find(seed.getJSONArray("articles"), "id", parts[2]), user);
        }
        if (user == null) {
            throw new SdkRestService.ApiError(401, 401, "not signed in");
        }
        if (parts.length == 4 && parts[3].equals("pay")) {
            return pay(find(seed.getJSONArray("articles"), "id", parts[2]), user);
        }
        if (path.equals("/formsets")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            JSONArray forms = seed.getJSONArray("formsets");
            for (int i = 0; i < forms.length(); i++) {
                if (forms.getJSONObject(i).getString("userId").equals(user.getString("userId"))) {
                    list.add(forms.getJSONObject(i));
                }
            }
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString("createdAt").compareTo(a.optString("createdAt"));
                }
            });
            return SdkRestService.page(list, query, 10);
        }
        throw new SdkRestService.ApiError(404, 404, "no such path");
    }

    // the article with the server's time and whether (and until when) the user bought it
    private JSONObject asSeenBy(JSONObject article, JSONObject user) throws JSONException {
        JSONObject purchase = user == null ? null : purchase(article, user);
        return new JSONObject(article.toString()).put("serviceTime", System.currentTimeMillis())
                .put("pay", purchase != null).put("expirationTime", purchase == null ? 0 : purchase.getLong("expirationTime"));
    }

    private JSONObject purchase(JSONObject article, JSONObject user) throws JSONException {
        JSONArray purchases = seed.getJSONArray("articlePurchases");
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            if (purchase.getString("userId").equals(user.getString("userId"))
                    && purchase.getString("articleId").equals(article.getString("id"))) {
                return purchase;
            }
        }
        return null;
    }

    // a new purchase, or a renewed one, for the article's price and validity
    private JSONObject pay(JSONObject article, JSONObject user)
            throws JSONException, SdkRestService.ApiError {
        JSONObject member = user.getJSONObject("member");
        long left = member.optLong("integral") - article.optLong("xIntegral");
        if (left < 0) {
            throw new SdkRestService.ApiError(400, 400, "积分不足");
        }
        member.put("integral", left);
        JSONObject purchase = purchase(article, user);
        if (purchase == null) {
            purchase = new JSONObject().put("userId", user.getString("userId")).put("articleId", article.getString("id"));
            seed.getJSONArray("articlePurchases").put(purchase);
        }
        long validity = article.optLong("validity");
        purchase.put("expirationTime", validity > 0 ? System.currentTimeMillis() + validity * DAY : 0);
        return new JSONObject().put("integral", left).put("expirationTime", purchase.getLong("expirationTime"));
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException, SdkRestService.ApiError {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        throw new SdkRestService.ApiError(404, 404, "no " + value);
    }

    // the form's page, for the user whose id and session token the link carries, when the form is theirs
    void formPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = SdkRestService.query(exchange);
        String path = exchange.getRequestURI().getPath();
        int status = 403;
        String title = "forbidden";
        try {
            JSONObject form = find(seed.getJSONArray("formsets"), "objectId", path.substring(path.lastIndexOf('/') + 1));
            JSONObject user = find(seed.getJSONArray("users"), "userId", form.getString("userId"));
            if (user.getString("userId").equals(query.get("dalvomex_userid"))
                    && user.getString("sessionToken").equals(query.get("dalvomex_sessiontoken"))) {
                status = 200;
                title = form.getString("formTitle");
            }
        } catch (JSONException | SdkRestService.ApiError e) {
            status = 404;
            title = e.getMessage();
        }
        byte[] body = ("<html><head><title>" + title + "</title></head><body>" + title + "</body></html>").getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
