package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the IM REST service (under /im/): users and their friends, groups, rooms and passengers,
 * attributes of anything, chat records with the time up to which each user hides them, system messages
 * and uploaded files. The chat server records what it routes here too.
 */
public class ImService {
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    private final Map<String, Map<String, JSONObject>> collections = new HashMap<String, Map<String, JSONObject>>();
    private final Map<String, JSONObject> attributes = new HashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> chats = new HashMap<String, List<JSONObject>>();
    private final Map<String, Long> hidden = new HashMap<String, Long>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int nextId;
    /** Pushes system messages to the connected clients (the chat server sets it). */
    volatile Delivery systemDelivery;

    interface Delivery {
        void deliver(List<String> recipients, JSONObject message);
    }

    /** The conversation of two users (friends, strangers or a passenger and a user). */
    public static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? "pair/" + a + "/" + b : "pair/" + b + "/" + a;
    }

    /** Adds a message to a conversation ("groups/{id}", "rooms/{id}", pair(a, b)), giving it an id and time. */
    public synchronized JSONObject record(String conversation, JSONObject message) throws JSONException {
        if (!message.has("id")) {
            message.put("id", "m" + (++nextId));
        }
        if (message.optLong("ts") == 0) {
            message.put("ts", System.currentTimeMillis());
        }
        List<JSONObject> records = chats.get(conversation);
        if (records == null) {
            records = new ArrayList<JSONObject>();
            chats.put(conversation, records);
        }
        records.add(message);
        return message;
    }

    synchronized List<String> friendIds(String user) {
        return new ArrayList<String>(friendsOf(user));
    }

    synchronized List<String> strangerIds(String user) {
        Set<String> strangers = partners(user);
        strangers.removeAll(friendsOf(user));
        return new ArrayList<String>(strangers);
    }

    /** The members (and the owner) of a group or room; null when there is none. */
    synchronized List<String> members(String kind, String id) {
        JSONObject item = items(kind).get(id);
        if (item == null) {
            return null;
        }
        Set<String> members = new HashSet<String>(strings(item.optJSONArray("members")));
        if (item.has("owner")) {
            members.add(item.optString("owner"));
        }
        return new ArrayList<String>(members);
    }

    /** The id of the user whose field (username, phone) has this value and whose password matches, or null. */
    synchronized String account(String field, String value, String password) {
        for (JSONObject user : users.values()) {
            if (value.equals(user.optString(field)) && password.equals(user.optString("password"))) {
                return user.optString("id");
            }
        }
        return null;
    }

    synchronized void putPassenger(String id, JSONObject passenger) throws JSONException {
        items("passengers").put(id, passenger.put("id", id));
    }

    private Map<String, JSONObject> items(String kind) {
        Map<String, JSONObject> items = collections.get(kind);
        if (items == null) {
            items = new LinkedHashMap<String, JSONObject>();
            collections.put(kind, items);
        }
        return items;
    }

    synchronized Object route(HttpExchange exchange, String[] path, byte[] body)
            throws JSONException, SdkRestService.ApiError {
        String method = exchange.getRequestMethod();
        Map<String, String> query = SdkRestService.query(exchange);
        JSONObject json = body.length == 0 || path[0].equals("upload") ? new JSONObject() : new JSONObject(new String(body, java.nio.charset.StandardCharsets.UTF_8));
        if (path[path.length - 1].equals("attributes") || (path.length == 3 && path[1].equals("rooms"))) {
            String key = join(path, path[path.length - 1].equals("attributes") ? path.length - 1 : path.length);
            return attributes(key, method, json);
        }
        if (path[0].equals("groups") || path[0].equals("rooms") || path[0].equals("passengers")) {
            return collection(path, method, query, json);
        }
        if (path[0].equals("system") && path.length == 2 && method.equals("POST")) {
            boolean room = exchange.getRequestURI().getRawQuery() != null
                    && exchange.getRequestURI().getRawQuery().contains("room");
            json.put("system", true);
            JSONObject message = record(room ? "rooms/" + path[1] : "system/" + path[1], json);
            if (systemDelivery != null) {
                systemDelivery.deliver(room ? members("rooms", path[1]) : Collections.singletonList(path[1]), message);
            }
            return new JSONObject().put("id", message.getString("id"));
        }
        if (path[0].equals("users") && path.length == 1 && method.equals("GET")) {
            return search(users, query);
        }
        if (path[0].equals("upload") && method.equals("POST")) {
            String key = require(query.get("key"), "key");
            uploads.put(key, body);
            String host = exchange.getRequestHeaders().getFirst("Host");
            return new JSONObject().put("url", "http://" + host + "/im/files/" + key);
        }
        if (path[0].equals("files") && path.length == 2 && method.equals("GET")) {
            if (!uploads.containsKey(path[1])) {
                throw new SdkRestService.ApiError(404, 404, "no file " + path[1]);
            }
            return uploads.get(path[1]);
        }
        return personal(path, method, query, json);
    }

    private Object attributes(String key, String method, JSONObject json) throws JSONException {
        JSONObject stored = attributes.get(key);
        if (method.equals("GET")) {
            return stored == null ? new JSONObject() : stored;
        }
        if (method.equals("DELETE")) {
            attributes.remove(key);
        } else if (method.equals("PUT") || stored == null) {
            attributes.put(key, json);
        } else {
            merge(stored, json);
        }
        return new JSONObject();
    }

    private Object collection(String[] path, String method, Map<String, String> query, JSONObject json)
            throws JSONException, SdkRestService.ApiError {
        Map<String, JSONObject> items = items(path[0]);
        if (path.length == 1) {
            if (method.equals("GET")) {
                return search(items, query);
            }
            String id = json.optString("id", path[0].substring(0, 1) + (++nextId));
            items.put(id, json.put("id", id));
            return new JSONObject().put("id", id);
        }
        JSONObject item = items.get(path[1]);
        if (item == null) {
            throw new SdkRestService.ApiError(404, 404, "no " + path[0] + " " + path[1]);
        }
        if (path.length == 2) {
            if (method.equals("GET")) {
                return item;
            }
            if (method.equals("DELETE")) {
                items.remove(path[1]);
            } else {
                merge(item, json);
            }
            return new JSONObject();
        }
        if (path[2].equals("members")) {
            Set<String> members = new HashSet<String>(strings(item.optJSONArray("members")));
            List<String> changed = strings(json.optJSONArray("members"));
            if (method.equals("DELETE")) {
                members.removeAll(changed);
            } else {
                members.addAll(changed);
            }
            item.put("members", new JSONArray(members));
            return new JSONObject();
        }
        if (path[2].equals("chats")) {
            String conversation = path[0].equals("passengers") ? pair(path[1], path[3]) : path[0] + "/" + path[1];
            String you = path[0].equals("passengers") ? path[3] : query.get("you");
            if (method.equals("GET")) {
                return chats(conversation, you, query);
            }
            if (method.equals("POST")) {
                return new JSONObject().put("id", record(conversation, json).getString("id"));
            }
            if (path.length == 4) {
                recall(conversation, path[3]);
            } else {
                hidden.put(require(you, "you") + " " + conversation, Long.parseLong(require(query.get("hide"), "hide")));
            }
            return new JSONObject();
        }
        throw new SdkRestService.ApiError(404, 404, "no such path");
    }

    private Object personal(String[] path, String method, Map<String, String> query, JSONObject json)
            throws JSONException, SdkRestService.ApiError {
        String user = path[0];
        if (path.length == 1) {
            if (method.equals("PUT")) {
                JSONObject stored = users.get(user);
                users.put(user, stored == null ? json.put("id", user) : merge(stored, json));
                return new JSONObject();
            }
            JSONObject info = new JSONObject(userOf(user).toString());
            return info.put("friends", new JSONArray(friendsOf(user)));
        }
        String kind = path[1];
        if (path.length == 2) {
            JSONArray list = new JSONArray();
            if (kind.equals("friends")) {
                for (String friend : friendsOf(user)) {
                    list.put(userOf(friend));
                }
            } else if (kind.equals("strangers")) {
                for (String other : partners(user)) {
                    if (!friendsOf(user).contains(other)) {
                        list.put(userOf(other));
                    }
                }
            } else if (kind.equals("groups") || kind.equals("rooms")) {
                Map<String, JSONObject> items = collections.get(kind);
                for (JSONObject item : items == null ? new ArrayList<JSONObject>() : items.values()) {
                    if (user.equals(item.optString("owner")) || strings(item.optJSONArray("members")).contains(user)) {
                        list.put(item);
                    }
                }
            } else if (kind.equals("contacts") && method.equals("DELETE")) {
                for (String other : strings(json.optJSONArray("installs"))) {
                    friendsOf(user).remove(other);
                    friendsOf(other).remove(user);
                    hidden.put(user + " " + pair(user, other), System.currentTimeMillis());
                }
                return new JSONObject();
            } else {
                throw new SdkRestService.ApiError(404, 404, "no such path");
            }
            return list;
        }
        String other = path[2];
        String conversation = pair(user, other);
        if (path.length == 3 && kind.equals("friends") && !method.equals("GET")) {
            if (method.equals("POST")) {
                friendsOf(user).add(other);
                friendsOf(other).add(user);
            } else {
                friendsOf(user).remove(other);
                friendsOf(other).remove(user);
            }
            return new JSONObject();
        }
        if (kind.equals("friends") != friendsOf(user).contains(other)) {
            throw new SdkRestService.ApiError(404, 404, other + (kind.equals("friends") ? " is no friend" : " is a friend"));
        }
        if (path.length == 3) {
            Long hide = hidden.get(user + " " + conversation);
            return new JSONObject(userOf(other).toString()).put("hide", hide == null ? 0 : hide);
        }
        if (method.equals("GET")) {
            return chats(conversation, user, query);
        }
        hidden.put(user + " " + conversation, Long.parseLong(require(query.get("hide"), "hide")));
        return new JSONObject();
    }

    // the records older than ts (all when absent) that the user has not hidden, the newest limit of them
    private JSONArray chats(String conversation, String you, Map<String, String> query) {
        long before = query.containsKey("ts") ? Long.parseLong(query.get("ts")) : Long.MAX_VALUE;
        Long hide = you == null ? null : hidden.get(you + " " + conversation);
        List<JSONObject> shown = new ArrayList<JSONObject>();
        List<JSONObject> records = chats.get(conversation);
        for (JSONObject record : records == null ? shown : records) {
            long ts = record.optLong("ts");
            if (ts < before && (hide == null || ts > hide)) {
                shown.add(record);
            }
        }
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : shown.size();
        return new JSONArray(shown.subList(Math.max(0, shown.size() - limit), shown.size()));
    }

    private void recall(String conversation, String messageId) throws SdkRestService.ApiError {
        List<JSONObject> records = chats.get(conversation);
        for (Iterator<JSONObject> it = records == null ? null : records.iterator(); it != null && it.hasNext(); ) {
            if (it.next().optString("id").equals(messageId)) {
                it.remove();
                return;
            }
        }
        throw new SdkRestService.ApiError(404, 404, "no message " + messageId);
    }

    // the items whose fields equal the query's, sorted by _sort, from _skip, at most _limit
    private JSONArray search(Map<String, JSONObject> items, Map<String, String> query) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject item : items.values()) {
            boolean matches = true;
            for (Map.Entry<String, String> field : query.entrySet()) {
                matches &= field.getKey().startsWith("_") || field.getValue().equals(item.optString(field.getKey()));
            }
            if (matches) {
                found.add(item);
            }
        }
        final String sort = query.get("_sort");
        if (sort != null) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return a.optString(sort).compareTo(b.optString(sort));
                }
            });
        }
        int skip = query.containsKey("_skip") ? Integer.parseInt(query.get("_skip")) : 0;
        int limit = query.containsKey("_limit") ? Integer.parseInt(query.get("_limit")) : found.size();
        return new JSONArray(found.subList(Math.min(skip, found.size()), Math.min(skip + limit, found.size())));
    }

    private Set<String> partners(String user) {
        Set<String> result = new HashSet<String>();
        for (String conversation : chats.keySet()) {
            String[] parts = conversation.split("/");
            if (parts[0].equals("pair") && (parts[1].equals(user) || parts[2].equals(user))) {
                result.add(parts[1].equals(user) ? parts[2] : parts[1]);
            }
        }
        return result;
    }

    private Set<String> friendsOf(String user) {
        Set<String> set = friends.get(user);
        if (set == null) {
            set = new HashSet<String>();
            friends.put(user, set);
        }
        return set;
    }

    private JSONObject userOf(String id) {
        JSONObject user = users.get(id);
        try {
            return user != null ? user : new JSONObject().put("id", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject merge(JSONObject target, JSONObject changes) throws JSONException {
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            target.put(key, changes.get(key));
        }
        return target;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static String join(String[] path, int count) {
        StringBuilder key = new StringBuilder(path[0]);
        for (int i = 1; i < count; i++) {
            key.append('/').append(path[i]);
        }
        return key.toString();
    }

    private static String require(String value, String name) throws SdkRestService.ApiError {
        if (value == null) {
            throw new SdkRestService.ApiError(400, 400, name + " is missing");
        }
        return value;
    }
}
