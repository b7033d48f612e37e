/*
 * Requests "/campaigns" with this installation's id and parses the "results" array of the answer
 * into Campaign objects. It passes the outcome to a FindCallback: either the whole list with a
 * null error, or a null list with an MLException. Every caught failure maps to an MLException, and
 * the callback is called once for each handled outcome.
 */
package com.dalvomex.sdk;

import com.dalvomex.DalvoMex;
import com.dalvomex.FindCallback;
import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.internal.marketing.Campaign;
import com.dalvomex.utils.Installation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the in-app campaigns of this installation from the SDK's REST service.
 */
public class CampaignQuery {
    private final FindCallback<Campaign> callback;

    private CampaignQuery(FindCallback<Campaign> callback) {
        this.callback = callback;
    }

    /**
     * The only way to build a query; the callback must not be null, because execute calls it
     * without any check.
     */
    public static CampaignQuery create(FindCallback<Campaign> callback) {
        return new CampaignQuery(callback);
    }

    /**
     * Runs the query on the caller's thread and hands the result to the callback.
     */
    public void execute() {
        List<Campaign> campaigns = new ArrayList<Campaign>();
        try {
            // The installation id ties the campaigns to this device's installation.
            String body = DalvoMex.restRequest("/campaigns")
                    .param("installationId", Installation.id(DalvoMex.getApplicationContext()))
                    .readString();
            // getJSONArray throws when "results" is missing or is not an array, which leads to the
            // JSONException branch.
            JSONArray results = new JSONObject(body).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                campaigns.add(Campaign.fromJSON(results.getJSONObject(i)));
            }
        } catch (MLException e) {
            callback.done(null, e);
            return;
        } catch (IOException e) {
            // MLExceptionHandler.connectionError turns network I/O failures into an MLException.
            callback.done(null, MLExceptionHandler.connectionError(e));
            return;
        } catch (JSONException | IllegalStateException e) {
            // Parse and state errors are reported with the cause's message.
            callback.done(null, new MLException("Unable to read the campaigns: " + e.getMessage()));
            return;
        }
        // This is called after the try block, so a failure on any entry drops the whole list
        // rather than giving a partial one.
        callback.done(campaigns, null);
    }
}
