/*
 * Handles every HTTP request: it checks the X-ML-AppId header (except under /im/files/), reads the
 * whole body, and hands the path to the file, social or IM service by its prefix, or otherwise to
 * its own campaign routes. A route's answer goes out as application/octet-stream when it is a byte
 * array, otherwise its string form goes out as JSON; an ApiError becomes its status with an
 * errorCode and errorMessage body, and a JSONException becomes status 400 with code 107. Campaigns
 * are held per app in insertion order, and posted stats go into one shared list that stats filters
 * by campaign and type. query and page are helpers the other services share.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.dalvomex.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's REST service: the in-app campaigns of each app and the impression and click
 * stats sent for them, (under /files/) the app's private files, (under /im/) the IM REST paths and
 * (under /maxsocial/) the social posts and accounts.
 * Every request names its app in the X-ML-AppId header, but for the IM's uploaded files (/im/files/).
 */
public class SdkRestService implements HttpHandler {
    public final PrivateFileService files = new PrivateFileService();
    public final ImService im = new ImService();
    public final SocialService social = new SocialService(im);
    private final Map<String, Map<String, JSONObject>> campaigns = new HashMap<String, Map<String, JSONObject>>();
    private final List<JSONObject> stats = new ArrayList<JSONObject>();

    /**
     * Stores a campaign for an app (its objectId, creatives, target events, percentage, status, start and end).
     */
    public synchronized void putCampaign(String appId, JSONObject campaign) throws JSONException {
        Map<String, JSONObject> appCampaigns = campaigns.get(appId);
        if (appCampaigns == null) {
            appCampaigns = new LinkedHashMap<String, JSONObject>();
            campaigns.put(appId, appCampaigns);
        }
        appCampaigns.put(campaign.getString("objectId"), campaign);
    }

    /**
     * The stats recorded for a campaign, of one type ("impression" or "click").
     */
    public synchronized List<JSONObject> stats(String campaignId, String type) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject stat : stats) {
            if (campaignId.equals(stat.optString("campaignId")) && type.equals(stat.optString("type"))) {
                result.add(stat);
            }
        }
        return result;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String appId = exchange.getRequestHeaders().getFirst("X-ML-AppId");
            String path = exchange.getRequestURI().getPath();
            if (appId == null && !path.startsWith("/im/files/")) {
                throw new ApiError(401, 401, "X-ML-AppId is missing");
            }
            byte[] body = readAll(exchange.getRequestBody());
            String[] segments = path.replaceAll("^/+|/+$", "").split("/");
            answer = path.startsWith("/files/") ? files.route(exchange, appId, path.substring("/files/".length()), body)
                    : path.startsWith("/maxsocial/") ? social.route(exchange, path.substring("/maxsocial/".length()), body)
                    : path.startsWith("/im/") ? im.route(exchange, Arrays.copyOfRange(segments, 1, segments.length), body)
                    : route(exchange, appId, segments, body);
        } catch (ApiError e) {
            status = e.status;
            answer = "{\"errorCode\":" + e.code + ",\"errorMessage\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException e) {
            status = 400;
            answer = "{\"errorCode\":107,\"errorMessage\":\"invalid JSON\"}";
        }
        byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", answer instanceof byte[]
                ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized Object route(HttpExchange exchange, String appId, String[] path, byte[] body)
            throws IOException, JSONException, ApiError {
        String method = exchange.getRequestMethod();
        if (path[0].equals("campaigns")) {
            if (path.length == 1 && method.equals("GET")) {
                if (query(exchange).get("installationId") == null) {
                    throw new ApiError(400, 400, "installationId is missing");
                }
                JSONArray results = new JSONArray();
                Map<String, JSONObject> appCampaigns = campaigns.get(appId);
                if (appCampaigns != null) {
                    for (JSONObject campaign : appCampaigns.values()) {
                        results.put(campaign);
                    }
                }
                return new JSONObject().put("results", results);
            }
            if (path.length == 3 && path[2].equals("stats") && method.equals("POST")) {
                Map<String, JSONObject> appCampaigns = campaigns.get(appId);
                if (appCampaigns == null || !appCampaigns.containsKey(path[1])) {
                    throw new ApiError(404, 404, "no campaign " + path[1]);
                }
                JSONObject stat = new JSONObject(new String(body, "UTF-8"));
                if (!stat.optString("type").matches("impression|click")) {
                    throw new ApiError(400, 400, "unknown stat type");
                }
                stats.add(stat.put("campaignId", path[1]));
                return new JSONObject().put("success", true);
            }
        }
        throw new ApiError(404, 404, "no such path");
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    // a page of the list, from the query's skip, at most its limit (defaultLimit when it gives none): {count, results}
    static JSONObject page(List<JSONObject> all, Map<String, String> query, int defaultLimit) throws JSONException {
        int skip = Integer.parseInt(query.containsKey("skip") ? query.get("skip") : "0");
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : defaultLimit;
        return new JSONObject().put("count", all.size())
                .put("results", new JSONArray(all.subList(Math.min(skip, all.size()), Math.min(skip + limit, all.size()))));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copyTo(in, out);
        return out.toByteArray();
    }

    static class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
