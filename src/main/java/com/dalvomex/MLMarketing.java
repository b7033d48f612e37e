/*
 * Loads marketing campaigns in the background, restores each campaign's stored creative choice and
 * visibility, decides new ones at random, persists the result and routes in-app message events to
 * a shared InAppMessageHandler. init() builds the DAOs, starts a waiter thread and calls
 * fetchCampaigns(); until the fetch callback sets ready, triggerSessionStart() queues its
 * messages, and the waiter thread drains that queue once ready turns true. The remaining public
 * methods set the dismiss button image and location, the fragment manager used for display, and
 * event storage.
 */
package com.dalvomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;

import com.dalvomex.exception.MLException;
import com.dalvomex.internal.marketing.Campaign;
import com.dalvomex.internal.marketing.CampaignDao;
import com.dalvomex.internal.marketing.CampaignEntity;
import com.dalvomex.internal.marketing.Creative;
import com.dalvomex.internal.marketing.EventDao;
import com.dalvomex.internal.marketing.EventEntity;
import com.dalvomex.internal.marketing.MarketingDbHelper;
import com.dalvomex.internal.marketing.MarketingMessage;
import com.dalvomex.internal.marketing.TestMessageListActivity;
import com.dalvomex.sdk.CampaignQuery;
import com.dalvomex.sdk.InAppMessageHandler;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public final class MLMarketing {
    public static final int EVENT_TYPE_CLICK = 0;
    public static final int EVENT_TYPE_IMPRESSION = 2;

    private static CampaignDao campaignDao;
    private static EventDao eventDao;
    /**
     * Unmodifiable list from the last successful fetch; it stays null before one completes, and
     * after a failed fetch it keeps its previous value.
     */
    private static List<Campaign> campaigns;
    /**
     * Volatile because the fetch callback writes it on an executor thread while the waiter thread
     * polls it; it turns true after a fetch either succeeds or fails.
     */
    private static volatile boolean ready;
    /**
     * Guarded by the class monitor: triggerSessionStart offers to it and the waiter thread drains
     * it, each while holding MLMarketing.class.
     */
    private static Queue<Message> pendingMessages;

    /**
     * Assigned outside this file; every path that posts or displays a message dereferences it, so
     * it must be set before init() and the other calls here run.
     */
    static InAppMessageHandler messageHandler;

    private MLMarketing() {
    }

    static void init(Context context) {
        MarketingDbHelper helper = new MarketingDbHelper(context);
        campaignDao = new CampaignDao(helper);
        eventDao = new EventDao(helper);

        // Reset before the waiter thread starts, so the thread waits for this init's fetch to
        // finish.
        ready = false;
        pendingMessages = new LinkedList<Message>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls once a second; an interrupt only cuts a single sleep short and does not
                // stop the wait.
                while (!ready) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ignore) {
                    }
                }

                // Uses the same monitor as the synchronized triggerSessionStart, so a message
                // queued before this point is drained here, and once ready is true new messages
                // are posted directly instead of queued.
                synchronized (MLMarketing.class) {
                    while (!pendingMessages.isEmpty()) {
                        Message message = pendingMessages.poll();
                        if (message != null) {
                            messageHandler.postEvent(message);
                        }
                    }
                }
            }
        });
        thread.start();

        fetchCampaigns();
    }

    static synchronized void triggerSessionStart() {
        MLLog.i("ML[MLMarketing]", "Trigger session start");
        // Message.obtain(handler) sets messageHandler as the target; obj carries the event name
        // and what marks it as an EVENT.
        Message eventMessage = Message.obtain(messageHandler);
        eventMessage.obj = "Session Start";
        eventMessage.what = InAppMessageHandler.EVENT;
        // ready is read while holding the class lock, so the message is either posted now or
        // enters the queue before the waiter thread drains it.
        if (ready) {
            messageHandler.postEvent(eventMessage);
        } else {
            pendingMessages.offer(eventMessage);
        }
    }

    static void fetchCampaigns() {
        // The query is started from the background executor, and its callback's done() then
        // handles the results.
        DalvoMex.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                CampaignQuery.create(new FindCallback<Campaign>() {
                    @Override
                    public void done(List<Campaign> results, MLException e) {
                        // On failure the previous campaigns list and the stored rows are left as
                        // they were, but ready is still set so queued session events are released.
                        if (e != null) {
                            MLLog.e("ML[MLMarketing]", e);
                            ready = true;
                            return;
                        }
                        MLLog.i("ML[MLMarketing]", "Complete fetch new campaigns list.");

                        // Campaigns are mutated before being wrapped and stored, so the persisted
                        // rows hold the visibility, percent and target creative decided in this
                        // pass.
                        processCampaigns(results);

                        campaigns = Collections.unmodifiableList(results);

                        campaignDao.insertOrUpdate(campaigns);
                        // Set only after campaigns has been assigned and written to the database.
                        ready = true;
                    }
                }).execute();
            }
        });
    }

    public static List<Campaign> getCampaigns() {
        return campaigns;
    }

    private static void processCampaigns(List<Campaign> campaigns) {
        // Stored entities are applied first, so a campaign whose visibility or creative was
        // decided on an earlier run keeps it rather than being drawn again.
        List<CampaignEntity> entities = campaignDao.findAll(campaigns);
        applyEntities(campaigns, entities);

        Random random = new Random();
        long latestUpdateTime = 0L;
        for (Campaign campaign : campaigns) {
            assignVisibility(campaign);

            chooseTargetCreative(random, campaign);

            // A campaign is valid only when its status is "1", its visibility is 1 and it ends up
            // with a target creative; a visibility of 2 or no creative makes it invalid.
            if ("1".equals(campaign.getStatus())
                    && campaign.getVisibility() == 1
                    && campaign.hasTargetCreative()) {
                campaign.setIsValid(true);
            } else
                campaign.setIsValid(false);

            if (campaign.getUpdatedAt() != null) {
                long updateTime = campaign.getUpdatedAt().getTime();
                if (latestUpdateTime < updateTime) {
                    latestUpdateTime = updateTime;
                }
            }
        } // for
    }

    /**
     * A target creative is kept only if its id still appears in the creative list; otherwise one
     * is drawn at random. If a target is set but there is no creative list, the target is cleared;
     * if there is neither, nothing changes.
     */
    private static void chooseTargetCreative(Random random, Campaign campaign) {
        boolean targetCreativeExists = campaign.hasTargetCreative();
        if (!targetCreativeExists) {
            pickRandomCreative(random, campaign);
        } else {
            String targetCreativeId = campaign.getTargetCreativeId();
            if (campaign.hasCreativeList()) {
                boolean isCreativeExists = false;
                for (Creative creative : campaign.getCreativeList()) {
                    if (creative.getObjectId().equals(targetCreativeId)) {
                        isCreativeExists = true;
                        break;
                    }
                }
                if (!isCreativeExists) {
                    pickRandomCreative(random, campaign);
                }
            } else {
                campaign.setTargetCreative(null);
            }
        }
    }

    private static void pickRandomCreative(Random random, Campaign campaign) {
        if (campaign.hasCreativeList()) {
            // nextInt(size) returns 0..size-1 uniformly, so with three creatives each index 0, 1
            // or 2 is equally likely.
            int creatIndex = random.nextInt(campaign.getCreativeList().size());
            campaign.setTargetCreative(campaign.getCreativeList().get(creatIndex));
            MLLog.i("ML[MLMarketing]", "Make random target creative: " + creatIndex);
        }
    }

    /**
     * Visibility 0 means undecided; 1 makes the campaign eligible in processCampaigns and 2 does
     * not. A draw in 0..99 below targetPer gives 1, so a targetPer of 30 yields 1 for draws 0..29
     * (about 30%). The draw is kept in percent so that it is persisted with the campaign.
     */
    private static void assignVisibility(Campaign campaign) {
        if (campaign.getVisibility() == 0) {
            Random random = new Random();
            int per = random.nextInt(100);
            campaign.setPercent(per);
            if (per < campaign.getTargetPer()) {
                campaign.setVisibility(1);
            } else {
                campaign.setVisibility(2);
            }
        }
    }

    /**
     * Matches entities to campaigns by objectId with a nested scan, applying each entity to the
     * first matching campaign; entities with no matching campaign are ignored.
     */
    private static void applyEntities(List<Campaign> campaigns, List<CampaignEntity> entities) {
        for (CampaignEntity entity : entities) {
            for (Campaign campaign : campaigns) {
                if (entity.getObjectId().equals(campaign.getObjectId())) {
                    applyEntity(entity, campaign);
                    break;
                }
            }
        }

    }

    /**
     * A stored creative id is restored only if it is still in the campaign's list, and a stored
     * visibility of 0 leaves the campaign's own value in place; percent and the local row id are
     * always copied over.
     */
    private static void applyEntity(CampaignEntity entity, Campaign campaign) {
        if (entity.getCreativeId() != null && campaign.hasCreativeList()) {
            List<Creative> creatives = campaign.getCreativeList();
            String selectedCreativeId = entity.getCreativeId();
            for (Creative creative : creatives) {
                if (creative.getObjectId().equals(selectedCreativeId)) {
                    campaign.setTargetCreative(creative);
                    break;
                }
            }
        }
        if (entity.getVisibility() != 0) {
            campaign.setVisibility(entity.getVisibility());
        }
        campaign.setPercent(entity.getPercent());
        campaign.setId(entity.getId());
    }

    /**
     * Sets the image used for the in-app message dismiss button from a drawable resource.
     * The image is automatically resized.
     */
    public static void setInAppMessageDismissButtonImage(Resources resources, int imageResourceId) {
        // Decoding to ARGB_8888 keeps the alpha channel of the button image.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap originalImage = BitmapFactory.decodeResource(resources, imageResourceId, opt);
        // A resource that cannot be decoded clears the dismiss image rather than keeping the old
        // one.
        if (originalImage == null) {
            MarketingDialogFragment.setDismissButtonImage(null);
        } else {
            // Resize per the current device resolution.
            float sideLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    resources.getDisplayMetrics());
            Bitmap scaledBitmap = scaleBitmap(originalImage, sideLength);
            // scaleBitmap returns the same instance when no scaling was needed; only when it made
            // a separate scaled bitmap can the decoded original be recycled.
            if (scaledBitmap != originalImage) {
                originalImage.recycle();
            }
            MarketingDialogFragment.setDismissButtonImage(scaledBitmap);
        }
    }

    /**
     * Sets the image used for the in-app message dismiss button. The image is automatically
     * resized.
     */
    public static void setInAppMessageDismissButtonImage(Bitmap image) {
        Bitmap imageToSet = null;
        if (image != null) {
            // Resize per the current device resolution.
            float sideLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    DalvoMex.getApplicationContext().getResources().getDisplayMetrics());
            imageToSet = scaleBitmap(image, sideLength);
            // When scaleBitmap hands back the caller's bitmap unchanged, a copy is stored so the
            // fragment never holds the caller's own object; a null image clears the button image.
            if (imageToSet == image) {
                // Scaling did not occur, so copy the image.
                imageToSet = image.copy(Bitmap.Config.ARGB_8888, false);
            }
        }
        MarketingDialogFragment.setDismissButtonImage(imageToSet);
    }

    public enum InAppMessageDismissButtonLocation {
        LEFT, RIGHT
    }

    /**
     * Sets the location of the dismiss button displayed with every in-app message.
     */
    public static void setInAppDismissButtonLocation(InAppMessageDismissButtonLocation location) {
        MarketingDialogFragment.setDismissButtonLocation(location);
    }

    /**
     * Fits the longer side to sideLength and keeps the aspect ratio, rounding the other side to
     * the nearest pixel. E.g. 200x100 into 80 gives scaleFactor 2.0 and 80x40; 100x200 gives
     * scaleFactor 0.5 and 40x80. An image whose longer side already fits comes back as the same
     * instance, which both callers test by reference.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float sideLength) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        float scaleFactor = ((float) bitmap.getWidth() / bitmap.getHeight());
        Bitmap scaledBitmap;
        if (longSide > sideLength) {
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) sideLength,
                        (int) ((sideLength / scaleFactor) + 0.5f), true);
            } else {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) ((scaleFactor * sideLength) + 0.5f), (int) sideLength, true);
            }
        } else {
            scaledBitmap = bitmap;
        }
        return scaledBitmap;
    }

    static void postMessage(MarketingMessage message, int messageType) {
        // Unlike triggerSessionStart, this posts immediately without checking ready or queueing.
        Message messageHandlerMessage = messageHandler.obtainMessage();
        messageHandlerMessage.what = messageType;
        messageHandlerMessage.obj = message;
        messageHandler.postEvent(messageHandlerMessage);
    }

    public static void setInAppMessageDisplayActivity(FragmentActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null.");
        }
        // Messages are displayed through this activity's support FragmentManager;
        // clearInAppMessageDisplayActivity sets it back to null.
        messageHandler.setFragmentManager(activity.getSupportFragmentManager());
    }

    public static void dismissCurrentInAppMessage() {
        messageHandler.dismissCurrentMessage();
    }

    public static void clearInAppMessageDisplayActivity() {
        messageHandler.setFragmentManager(null);
    }

    static void dispatchMessage(MarketingMessage message) {
        messageHandler.displayMessage(message);
    }

    static void clearTestData() {
        campaignDao.clearForTest();
        eventDao.clearForTest();
    }

    public static EventEntity findEvent(String eventId) {
        return eventDao.find(eventId);
    }

    public static void saveEvent(EventEntity entity) {
        eventDao.insertOrUpdate(entity);
    }

    static String getHandlerState() {
        return messageHandler.getState();
    }

    public static void openTestMode(Activity activity) {
        Intent i = new Intent();
        i.setClass(activity, TestMessageListActivity.class);
        activity.startActivity(i);
    }
}
