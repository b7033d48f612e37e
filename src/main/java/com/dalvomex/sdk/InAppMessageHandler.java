/*
 * Turns event names into in-app marketing dialogs and reports impressions and clicks to the
 * server. handleMessage runs on this handler's looper: for EVENT it picks the campaign on
 * DalvoMex.backgroundExecutor, then posts displayMessage back to this handler, so the fragment
 * transaction runs on the looper's thread. Stats are sent on the same executor. setFragmentManager
 * must be called before a message can be shown; until then displayMessage logs a warning and drops
 * the message. The fields fragmentManager and current hold the display state across calls.
 */
package com.dalvomex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import com.dalvomex.DalvoMex;
import com.dalvomex.MLLog;
import com.dalvomex.MLMarketing;
import com.dalvomex.MarketingDialogFragment;
import com.dalvomex.internal.marketing.Campaign;
import com.dalvomex.internal.marketing.Creative;
import com.dalvomex.internal.marketing.EventEntity;
import com.dalvomex.internal.marketing.MarketingMessage;
import com.dalvomex.utils.HttpHandle;
import com.dalvomex.utils.Installation;
import com.dalvomex.utils.JSONBuilder;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Runs on the main looper: turns events into the in-app message of the campaign that targets them,
 * shows it on the display activity's fragment manager, and sends the impression and click stats.
 */
public class InAppMessageHandler extends Handler {
    /**
     * The what code for an event; msg.obj must then be the event name as a String.
     */
    public static final int EVENT = 1001;
    private static final String TAG = "ML[InAppMessageHandler]";

    private FragmentManager fragmentManager;
    /**
     * The dialog on screen now; each displayMessage replaces it, and dismissCurrentMessage clears
     * it.
     */
    private MarketingDialogFragment current;

    public InAppMessageHandler(Looper looper) {
        super(looper);
    }

    public void postEvent(Message message) {
        sendMessage(message);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == EVENT) {
            final String event = (String) msg.obj;
            // Choosing the campaign reads the stored campaigns and may save the event's choice, so
            // it runs off the looper thread.
            DalvoMex.backgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    final MarketingMessage message = messageForEvent(event);
                    if (message != null) {
                        // Comes back to this handler so that displayMessage and its fragment
                        // transaction run on the looper's thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                displayMessage(message);
                            }
                        });
                    }
                }
            });
        } else if (msg.what == MLMarketing.EVENT_TYPE_CLICK || msg.what == MLMarketing.EVENT_TYPE_IMPRESSION) {
            // For a click or impression, msg.obj must be the MarketingMessage that was shown.
            final MarketingMessage message = (MarketingMessage) msg.obj;
            final String type = msg.what == MLMarketing.EVENT_TYPE_CLICK ? "click" : "impression";
            DalvoMex.backgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    sendStat(message, type);
                }
            });
        }
    }

    public void displayMessage(MarketingMessage message) {
        // Null until setFragmentManager is called; the message is then lost, not queued.
        if (fragmentManager == null) {
            MLLog.w(TAG, "No display activity for " + message);
            return;
        }
        // Only one dialog is kept at a time, so the older one is dismissed first.
        dismissCurrentMessage();
        current = MarketingDialogFragment.newInstance(message);
        // commitAllowingStateLoss avoids an exception when the activity has already saved its
        // state, at the cost of losing the dialog if that state is restored.
        fragmentManager.beginTransaction().add(current, "ml_in_app_message").commitAllowingStateLoss();
    }

    public void dismissCurrentMessage() {
        if (current != null) {
            current.dismissAllowingStateLoss();
            current = null;
        }
    }

    public String getState() {
        // Only reports whether a display activity is set and which message is shown.
        return "displayActivity=" + (fragmentManager != null) + ", current=" + (current == null ? null : current.getMessage());
    }

    /**
     * The message of the valid campaign that targets the event: the one chosen for it before while
     * it stays valid, else the first valid one, which is then kept for the event.
     */
    private MarketingMessage messageForEvent(String event) {
        List<Campaign> campaigns = MLMarketing.getCampaigns();
        if (campaigns == null) {
            return null;
        }
        EventEntity chosenBefore = MLMarketing.findEvent(event);
        long now = System.currentTimeMillis();
        Campaign chosen = null;
        // Example: campaigns A, B and C are all eligible, and B was saved for the event before. A
        // is taken as the fallback, then B matches the saved id and ends the loop. If B has
        // stopped being eligible, A stays chosen.
        for (Campaign campaign : campaigns) {
            // A campaign counts only if it is valid, targets the event, and the current time is
            // within its start and end.
            if (!campaign.isValid() || !campaign.matchesEvent(event) || !campaign.isDuringStartAndEnd(now)) {
                continue;
            }
            if (chosenBefore != null && campaign.getObjectId().equals(chosenBefore.getCampaignId())) {
                chosen = campaign;
                break;
            }
            if (chosen == null) {
                chosen = campaign;
            }
        }
        if (chosen == null) {
            return null;
        }
        // Saves only when there was no earlier choice or the choice changed, so the same record is
        // not written again.
        if (chosenBefore == null || !chosen.getObjectId().equals(chosenBefore.getCampaignId())) {
            MLMarketing.saveEvent(EventEntity.create(0, event, chosen.getObjectId()));
        }
        // May still be null when the chosen campaign has no target creative.
        return createMessage(DalvoMex.getApplicationContext(), chosen);
    }

    /**
     * The in-app message of a campaign's chosen creative, in the phone or tablet form that fits the device.
     */
    public static MarketingMessage createMessage(Context context, Campaign campaign) {
        Creative creative = campaign.getTargetCreative();
        if (creative == null) {
            return null;
        }
        // A smallest width of 600dp or more counts as a tablet; for example, a 360dp phone gets
        // the phone URL and size.
        boolean tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        MarketingMessage message = new MarketingMessage();
        message.setCampaignId(campaign.getObjectId());
        message.setFromCampaign(campaign);
        message.setLocation(creative.getPosition());
        message.setUrl(tablet ? creative.getTabletUrl() : creative.getPhoneUrl());
        message.setWidth(tablet ? creative.getTabletWidth() : creative.getPhoneWidth());
        message.setHeight(tablet ? creative.getTabletHeight() : creative.getPhoneHeight());
        return message;
    }

    private void sendStat(MarketingMessage message, String type) {
        Campaign campaign = message.getFromCampaign();
        String body = new JSONBuilder()
                .putAlways("installationId", Installation.id(DalvoMex.getApplicationContext()))
                .putAlways("type", type)
                .putIfNotNull("creativeId", campaign == null ? null : campaign.getTargetCreativeId())
                .toString();
        try {
            // POSTs the JSON body to /campaigns/<campaignId>/stats; a failure is only logged and
            // never retried.
            DalvoMex.restRequest("/campaigns/" + message.getCampaignId() + "/stats")
                    .method(HttpHandle.METHOD_POST)
                    .jsonContentType()
                    .doRequest(new ByteArrayInputStream(body.getBytes("UTF-8")));
        } catch (Exception e) {
            MLLog.e(TAG, "Unable to send the " + type + " stat.", e);
        }
    }
}
