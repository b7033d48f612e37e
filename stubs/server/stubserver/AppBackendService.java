/*
 * Sends /maxh5/ paths to CmsBackend's form page when they contain /member/formset/, otherwise to a
 * placeholder HTML page titled by the last path segment; every other path loses its /app prefix
 * and goes to route, which is synchronized and so runs one request at a time. Route looks up the
 * X-Session-Token among the seed users first: voucher, product, forum, cms, formset and feed paths
 * are reached without a user, while pick-up, business and cashier paths give 401 without one. Any
 * JSONException, such as a body that is not JSON, answers 400.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's own backend (under /app/), starting from the seed data in app-seed.json: users
 * and their session tokens (X-Session-Token), pick-up codes (each used once), cashier orders, the home
 * vouchers with what each user received, the products lists. Under /maxh5/ it serves the app's H5 pages. The carrier's one-key login is refused, like the sign-in service.
 * Errors answer {"code", "message"}.
 */
public class AppBackendService implements HttpHandler {
    private final JSONObject seed;
    private final BusinessBackend business;
    private final ForumBackend forum;
    private final CmsBackend cms;
    private final Set<String> usedCodes = new HashSet<String>();
    private int nextOrder = 1000;
    private final FeedBackend feed;

    AppBackendService() {
        try {
            seed = new JSONObject(new String(SdkRestService.readAll(AppBackendService.class.getResourceAsStream("/app-seed.json")), "UTF-8"));
            business = new BusinessBackend(seed);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("app-seed.json", e);
        }
        forum = new ForumBackend(seed);
        cms = new CmsBackend(seed);
        feed = new FeedBackend(seed);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/maxh5/") && exchange.getRequestURI().getPath().contains("/member/formset/")) {
            cms.formPage(exchange);
            return;
        }
        if (exchange.getRequestURI().getPath().startsWith("/maxh5/")) {
            page(exchange);
            return;
        }
        int status = 200;
        String answer;
        try {
            answer = route(exchange, exchange.getRequestURI().getPath().substring("/app".length()),
                    new String(SdkRestService.readAll(exchange.getRequestBody()), "UTF-8")).toString();
        } catch (SdkRestService.ApiError e) {
            status = e.status;
            answer = "{\"code\":" + e.code + ",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException e) {
            status = 400;
            answer = "{\"code\":400,\"message\":\"invalid JSON\"}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // an H5 page of the app, titled by its path
    private static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = ("<html><head><title>" + path.substring(path.lastIndexOf('/') + 1) + "</title></head><body>"
                + path + "</body></html>").getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized Object route(HttpExchange exchange, String path, String body)
            throws JSONException, SdkRestService.ApiError {
        JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        JSONObject user = user(exchange.getRequestHeaders().getFirst("X-Session-Token"));
        if (path.equals("/login/aliyun")) {
            throw new SdkRestService.ApiError(401, 401, "one-key login is not available");
        }
        if (path.equals("/vouchers/home")) {
            // A fresh copy each call, so the received flags never land in the seed.
            JSONObject popup = new JSONObject(seed.getJSONObject("homeVouchers").toString());
            JSONArray received = user == null ? null
                    : seed.getJSONObject("receivedVouchers").optJSONArray(user.getString("userId"));
            JSONArray vouchers = popup.getJSONArray("vouchers");
            for (int i = 0; i < vouchers.length(); i++) {
                JSONObject voucher = vouchers.getJSONObject(i);
                // Matches the id with its quotes inside the array's JSON text, so v1 does not
                // match v12.
                voucher.put("received", received != null && received.toString().contains("\"" + voucher.getString("id") + "\""));
            }
            return popup;
        }
        if (path.equals("/products")) {
            return products(SdkRestService.query(exchange));
        }
        if (path.startsWith("/forum/")) {
            return forum.route(path, SdkRestService.query(exchange), user);
        }
        if (path.startsWith("/cms/") || path.equals("/formsets")) {
            return cms.route(path, SdkRestService.query(exchange), user);
        }
        if (path.startsWith("/feed/")) {
            return feed.route(exchange.getRequestMethod(), path, SdkRestService.query(exchange), json, user);
        }
        if (user == null) {
            throw new SdkRestService.ApiError(401, 401, "not signed in");
        }
        if (path.equals("/community/pickup/verify")) {
            JSONArray codes = seed.getJSONArray("pickupCodes");
            for (int i = 0; i < codes.length(); i++) {
                String code = codes.getJSONObject(i).getString("code");
                // A code already redeemed fails usedCodes.add and falls through to the error.
                if (code.equals(json.optString("code")) && usedCodes.add(code)) {
                    return new JSONObject().put("orderId", codes.getJSONObject(i).getString("orderId"));
                }
            }
            throw new SdkRestService.ApiError(400, 404, "提货码无效");
        }
        if (path.startsWith("/business/")) {
            return business.route(user, path, json, SdkRestService.query(exchange));
        }
        if (path.equals("/cashier")) {
            return cashier(user, json);
        }
        throw new SdkRestService.ApiError(404, 404, "no such path");
    }

    private JSONObject cashier(JSONObject user, JSONObject request) throws JSONException, SdkRestService.ApiError {
        if (!user.getJSONObject("member").getString("id").equals(request.optString("memberId"))) {
            throw new SdkRestService.ApiError(403, 403, "not this member's order");
        }
        if (request.optLong("payPrice") <= 0) {
            throw new SdkRestService.ApiError(400, 400, "invalid price");
        }
        JSONObject order = new JSONObject().put("id", ++nextOrder).put("billNum", request.optString("billNum"))
                .put("payPrice", request.getLong("payPrice")).put("cashierName", seed.getString("cashierName"));
        if (request.has("mallId")) {
            JSONArray malls = seed.getJSONArray("malls");
            for (int i = 0; i < malls.length(); i++) {
                if (malls.getJSONObject(i).getString("id").equals(request.getString("mallId"))) {
                    return order.put("mallId", request.getString("mallId"))
                            .put("mallName", malls.getJSONObject(i).getString("name"));
                }
            }
            throw new SdkRestService.ApiError(404, 404, "no mall " + request.getString("mallId"));
        }
        return order;
    }

    // best-selling (sort=popular) or newest (sort=new) first, from skip, at most limit of them
    private JSONObject products(Map<String, String> query) throws JSONException {
        final String key = "new".equals(query.get("sort")) ? "createdAt" : "sales";
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            all.add(products.getJSONObject(i));
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong(key), a.optLong(key));
            }
        });
        return SdkRestService.page(all, query, 10);
    }

    private JSONObject user(String token) throws JSONException {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; token != null && i < users.length(); i++) {
            if (token.equals(users.getJSONObject(i).getString("sessionToken"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

}
