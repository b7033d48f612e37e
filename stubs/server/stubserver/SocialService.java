package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the social service (under /maxsocial/): posts ("shuo") with their photos, their lists
 * (a user's, the latest, nearby, the friends' circle with comments and likes), and the accounts of
 * socialpass (register, login, SMS code and login by mobile). Friends are the IM service's.
 */
public class SocialService {
    private static final int PAGE_SIZE = 10;

    private final ImService im;
    private final Map<String, JSONObject> posts = new LinkedHashMap<String, JSONObject>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
    private final Map<String, List<JSONObject>> zans = new HashMap<String, List<JSONObject>>();
    private final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Random random = new Random();
    private long lastTime;
    private int nextId;

    SocialService(ImService im) {
        this.im = im;
    }

    /** Comments on a post (nothing in the SDK writes them). */
    public synchronized void comment(String shuoId, String userId, String content) throws JSONException {
        add(comments, shuoId, new JSONObject().put("content", content), userId);
    }

    /** Likes a post. */
    public synchronized void zan(String shuoId, String userId) throws JSONException {
        add(zans, shuoId, new JSONObject(), userId);
        posts.get(shuoId).put("zanCount", zans.get(shuoId).size());
    }

    /** The SMS code last sent to a phone, as its owner would read it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized Object route(HttpExchange exchange, String path, byte[] body)
            throws JSONException, SdkRestService.ApiError, UnsupportedEncodingException {
        String method = exchange.getRequestMethod();
        if (path.equals("shuo") && method.equals("POST")) {
            return create(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
        if (path.startsWith("shuo/objectId/")) {
            String id = path.substring("shuo/objectId/".length());
            if (method.equals("DELETE")) {
                return new JSONObject().put("number", remove(id) ? 1 : 0);
            }
            return found(posts.get(id), id);
        }
        if (path.equals("shuo/photoslist")) {
            Map<String, String> query = SdkRestService.query(exchange);
            return own(query.get("userId"), query.get("objectId")).getJSONArray("photos");
        }
        JSONObject json = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, "UTF-8"));
        if (path.equals("shuo/download")) {
            byte[] photo = photos.get(own(json.optString("userId"), json.optString("objectId")).getString("objectId")
                    + "/" + json.optString("fileName"));
            if (photo == null) {
                throw new SdkRestService.ApiError(404, 404, "no photo " + json.optString("fileName"));
            }
            return photo;
        }
        if (path.equals("shuo/photosdelete")) {
            JSONObject post = posts.get(json.optString("objectId"));
            boolean owned = post != null && post.optString("userId").equals(json.optString("userId"));
            if (owned) {
                removePhotos(json.optString("objectId"), post);
            }
            return new JSONObject().put("number", owned ? 1 : 0);
        }
        if (path.equals("shuo/list")) {
            return list(json, filter(json.optString("userId"), null, false), null);
        }
        if (path.equals("shuo/latest")) {
            return list(json, filter(null, json.optJSONObject("tags"), false), null);
        }
        if (path.equals("shuo/near")) {
            return near(json);
        }
        if (path.equals("shuo/friendCircle")) {
            String user = json.optString("userId");
            List<JSONObject> circle = new ArrayList<JSONObject>();
            List<String> friends = im.friendIds(user);
            for (JSONObject post : filter(null, null, true)) {
                if (post.optString("userId").equals(user) || friends.contains(post.optString("userId"))) {
                    circle.add(post);
                }
            }
            JSONObject answer = list(json, circle, null);
            JSONObject postComments = new JSONObject();
            JSONObject postZans = new JSONObject();
            JSONArray results = answer.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                String id = results.getJSONObject(i).getString("objectId");
                postComments.put(id, new JSONArray(comments.containsKey(id) ? comments.get(id) : new ArrayList<JSONObject>()));
                postZans.put(id, new JSONArray(zans.containsKey(id) ? zans.get(id) : new ArrayList<JSONObject>()));
            }
            return answer.put("comments", postComments).put("zans", postZans);
        }
        if (path.startsWith("socialpass/")) {
            return pass(path.substring("socialpass/".length()), json);
        }
        throw new SdkRestService.ApiError(404, 404, "no such path");
    }

    private JSONObject create(String contentType, byte[] body)
            throws JSONException, SdkRestService.ApiError, UnsupportedEncodingException {
        if (contentType == null || !contentType.contains("boundary=")) {
            throw new SdkRestService.ApiError(400, 400, "multipart body expected");
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String id = "s" + (++nextId);
        JSONObject post = new JSONObject().put("objectId", id).put("photos", new JSONArray());
        // ISO-8859-1 keeps every byte as one char, so the file parts come back unchanged
        String raw = new String(body, "ISO-8859-1");
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                photos.put(id + "/" + fileName, value.getBytes("ISO-8859-1"));
                post.getJSONArray("photos").put(fileName);
            } else {
                String text = new String(value.getBytes("ISO-8859-1"), "UTF-8");
                post.put(name, name.matches("tags|share") ? new JSONObject(text)
                        : name.matches("latitude|longitude") ? (Object) Double.valueOf(text)
                        : name.equals("friendCircle") ? (Object) Boolean.valueOf(text) : text);
            }
        }
        if (!post.has("userId")) {
            throw new SdkRestService.ApiError(400, 400, "userId is missing");
        }
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        posts.put(id, post.put("createdAt", lastTime).put("zanCount", 0));
        return new JSONObject().put("objectId", id).put("createdAt", lastTime);
    }

    private boolean remove(String id) throws JSONException {
        JSONObject post = posts.remove(id);
        if (post == null) {
            return false;
        }
        removePhotos(id, post);
        return true;
    }

    // the post's album: its photos go, the post stays
    private void removePhotos(String id, JSONObject post) throws JSONException {
        JSONArray names = post.optJSONArray("photos");
        for (int i = 0; i < names.length(); i++) {
            photos.remove(id + "/" + names.optString(i));
        }
        post.put("photos", new JSONArray());
    }

    private JSONObject own(String userId, String objectId) throws SdkRestService.ApiError {
        JSONObject post = found(posts.get(objectId), objectId);
        if (!post.optString("userId").equals(userId)) {
            throw new SdkRestService.ApiError(403, 403, objectId + " is not " + userId + "'s");
        }
        return post;
    }

    private static JSONObject found(JSONObject post, String id) throws SdkRestService.ApiError {
        if (post == null) {
            throw new SdkRestService.ApiError(404, 404, "no shuo " + id);
        }
        return post;
    }

    // the posts of a user (all when null) that carry the tags, only those of the friends' circle if asked
    private List<JSONObject> filter(String userId, JSONObject tags, boolean friendCircle) throws JSONException {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject post : posts.values()) {
            boolean matches = (userId == null || userId.equals(post.optString("userId")))
                    && (!friendCircle || post.optBoolean("friendCircle"));
            for (java.util.Iterator<String> keys = tags == null ? null : tags.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                JSONObject own = post.optJSONObject("tags");
                matches &= own != null && String.valueOf(tags.get(key)).equals(String.valueOf(own.opt(key)));
            }
            if (matches) {
                result.add(post);
            }
        }
        return result;
    }

    // sorted by time (sort 0) or likes (sort 1), one page (pageId from 1) of them
    private JSONObject list(JSONObject request, List<JSONObject> found, Comparator<JSONObject> order)
            throws JSONException {
        final String field = request.optInt("sort") == 1 ? "zanCount" : "createdAt";
        final int direction = request.optBoolean("asc") ? 1 : -1;
        Collections.sort(found, order != null ? order : new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return direction * Long.compare(a.optLong(field), b.optLong(field));
            }
        });
        int from = (Math.max(request.optInt("pageId"), 1) - 1) * PAGE_SIZE;
        return new JSONObject().put("results", new JSONArray(
                found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size()))));
    }

    // the posts with a place within distance meters of the point, nearest first
    private JSONObject near(JSONObject request) throws JSONException {
        final double longitude = request.getDouble("longitude");
        final double latitude = request.getDouble("latitude");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject post : filter(null, request.optJSONObject("tags"), false)) {
            if (post.has("latitude") && distance(post, longitude, latitude) <= request.getLong("distance")) {
                found.add(post);
            }
        }
        return list(request, found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(a, longitude, latitude), distance(b, longitude, latitude));
            }
        });
    }

    private static double distance(JSONObject post, double longitude, double latitude) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(post.optDouble("latitude"));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(post.optDouble("longitude") - longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Object pass(String action, JSONObject json) throws JSONException, SdkRestService.ApiError {
        String username = json.optString("username");
        String phone = json.optString("mobilePhone");
        if (action.equals("register")) {
            if (accounts.containsKey(username)) {
                throw new SdkRestService.ApiError(400, 202, "username " + username + " is taken");
            }
            JSONObject account = new JSONObject().put("objectId", "user" + (++nextId)).put("username", username)
                    .put("password", json.getString("password"));
            accounts.put(username, account);
            return publicView(account);
        }
        if (action.equals("login")) {
            JSONObject account = accounts.get(username);
            if (account == null || !account.getString("password").equals(json.optString("password"))) {
                throw new SdkRestService.ApiError(401, 210, "wrong username or password");
            }
            return publicView(account);
        }
        if (action.equals("smsCode")) {
            if (!phone.matches("\\+?\\d{5,15}")) {
                throw new SdkRestService.ApiError(400, 127, "invalid mobile phone");
            }
            smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return new JSONObject().put("success", true);
        }
        if (action.equals("loginByMobile")) {
            if (!json.optString("smsCode").equals(smsCodes.get(phone))) {
                throw new SdkRestService.ApiError(401, 603, "invalid SMS code");
            }
            smsCodes.remove(phone);
            for (JSONObject account : accounts.values()) {
                if (phone.equals(account.optString("mobilePhone"))) {
                    return publicView(account);
                }
            }
            JSONObject account = new JSONObject().put("objectId", "user" + (++nextId)).put("mobilePhone", phone);
            accounts.put(phone, account);
            return publicView(account);
        }
        throw new SdkRestService.ApiError(404, 404, "no such path");
    }

    // the account without its password, with a session token
    private static JSONObject publicView(JSONObject account) throws JSONException {
        JSONObject view = new JSONObject(account.toString());
        view.remove("password");
        return view.put("sessionToken", java.util.UUID.randomUUID().toString());
    }

    private void add(Map<String, List<JSONObject>> to, String shuoId, JSONObject entry, String userId)
            throws JSONException {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        List<JSONObject> list = to.get(shuoId);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            to.put(shuoId, list);
        }
        list.add(entry.put("objectId", "c" + (++nextId)).put("shuoId", shuoId).put("userId", userId)
                .put("createdAt", lastTime));
    }
}
