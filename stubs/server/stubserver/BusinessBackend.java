/*
 * Works on its own copy of the seed carts, changed in place by count edits and orders, and handles
 * four paths: the cart as mall groups, a new count for one cart line, an order, and a page of an
 * audio product's chapters; anything else is a 404. A user without a cart gets an empty one on the
 * first call. Missing cart lines, malls, products or chapter sets become ApiError 404.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app backend's business paths (under /app/business/, signed in), over the seed data of
 * AppBackendService: each user's cart ("carts": products of the seed's "products" by mall, with the malls'
 * "mallPromotions"), its counts, the order of a mall's products (taken out of the cart), and the chapters
 * of the audio products ("audioChapters": how many, how many free, their length), bought per user
 * ("boughtProducts").
 */
class BusinessBackend {
    private final JSONObject seed;
    private final JSONObject carts;
    private int nextBill = 5000;

    BusinessBackend(JSONObject seed) throws JSONException {
        this.seed = seed;
        this.carts = new JSONObject(seed.getJSONObject("carts").toString());
    }

    Object route(JSONObject user, String path, JSONObject body, Map<String, String> query)
            throws JSONException, SdkRestService.ApiError {
        String userId = user.getString("userId");
        if (!carts.has(userId)) {
            carts.put(userId, new JSONArray());
        }
        JSONArray cart = carts.getJSONArray(userId);
        String[] parts = path.split("/");
        if (path.equals("/business/cart")) {
            return groups(cart);
        }
        if (parts.length == 4 && path.startsWith("/business/cart/")) {
            if (body.optInt("count") < 1) {
                throw new SdkRestService.ApiError(400, 400, "invalid count");
            }
            cartItem(cart, parts[3]).put("count", body.getInt("count"));
            return groups(cart);
        }
        if (path.equals("/business/orders")) {
            return order(cart, body);
        }
        if (parts.length == 5 && path.startsWith("/business/products/") && parts[4].equals("chapters")) {
            return chapters(userId, parts[3], query);
        }
        throw new SdkRestService.ApiError(404, 404, "no such path");
    }

    private JSONObject cartItem(JSONArray cart, String id) throws JSONException, SdkRestService.ApiError {
        for (int i = 0; i < cart.length(); i++) {
            if (cart.getJSONObject(i).getString("id").equals(id)) {
                return cart.getJSONObject(i);
            }
        }
        throw new SdkRestService.ApiError(404, 404, "no cart item " + id);
    }

    private JSONObject find(String key, String id) throws JSONException, SdkRestService.ApiError {
        JSONArray list = seed.getJSONArray(key);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        throw new SdkRestService.ApiError(404, 404, "no " + key + " " + id);
    }

    // the cart's items grouped by mall, in the order the malls first appear
    private JSONArray groups(JSONArray cart) throws JSONException, SdkRestService.ApiError {
        Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
        for (int i = 0; i < cart.length(); i++) {
            JSONObject line = cart.getJSONObject(i);
            String mallId = line.getString("mallId");
            if (!groups.containsKey(mallId)) {
                groups.put(mallId, new JSONObject().put("mallId", mallId).put("mallName", find("malls", mallId).getString("name"))
                        .put("promotions", seed.getJSONObject("mallPromotions").optJSONArray(mallId))
                        .put("items", new JSONArray()));
            }
            groups.get(mallId).getJSONArray("items").put(new JSONObject().put("id", line.getString("id"))
                    .put("product", find("products", line.getString("productId")))
                    .put("customAttrIds", line.optString("customAttrIds")).put("specName", line.optString("specName"))
                    .put("count", line.getInt("count"))
                    .put("audio", seed.getJSONObject("audioChapters").has(line.getString("productId"))));
        }
        return new JSONArray(groups.values());
    }

    // orders the given items of one mall: they leave the cart
    private JSONObject order(JSONArray cart, JSONObject body) throws JSONException, SdkRestService.ApiError {
        JSONArray items = body.optJSONArray("items");
        if (items == null || items.length() == 0 || body.optLong("totalPrice") <= 0) {
            throw new SdkRestService.ApiError(400, 400, "empty order");
        }
        // Every item is checked before any is removed, so a mismatched mall leaves the cart
        // untouched; removal runs backward so indexes stay valid.
        for (int i = 0; i < items.length(); i++) {
            if (!cartItem(cart, items.getString(i)).getString("mallId").equals(body.optString("mallId"))) {
                throw new SdkRestService.ApiError(400, 400, "item " + items.getString(i) + " is not of this mall");
            }
        }
        for (int i = cart.length() - 1; i >= 0; i--) {
            if (items.toString().contains("\"" + cart.getJSONObject(i).getString("id") + "\"")) {
                cart.remove(i);
            }
        }
        return new JSONObject().put("billNum", "B" + (++nextBill)).put("totalPrice", body.getLong("totalPrice"));
    }

    // a page of an audio product's chapters, numbered from 0
    private JSONObject chapters(String userId, String productId, Map<String, String> query)
            throws JSONException, SdkRestService.ApiError {
        JSONObject audio = seed.getJSONObject("audioChapters").optJSONObject(productId);
        if (audio == null) {
            throw new SdkRestService.ApiError(404, 404, "no chapters of " + productId);
        }
        List<JSONObject> chapters = new ArrayList<JSONObject>();
        for (int i = 0; i < audio.getInt("count"); i++) {
            chapters.add(new JSONObject().put("index", i).put("title", "第" + (i + 1) + "讲")
                    .put("duration", audio.getInt("duration")).put("free", i < audio.getInt("free")));
        }
        JSONArray bought = seed.getJSONObject("boughtProducts").optJSONArray(userId);
        return SdkRestService.page(chapters, query, 20)
                .put("haveBuy", bought != null && bought.toString().contains("\"" + productId + "\""));
    }
}
