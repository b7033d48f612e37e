/*
 * Activity that loads every stored campaign from the local marketing database and lists their
 * titles in a ListView. A tap builds a marketing message for the chosen campaign and shows it in a
 * dialog fragment. The campaigns and titles lists are filled in step, so a list position indexes
 * campaigns directly.
 */
package com.dalvomex.internal.marketing;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvomex.MLLog;
import com.dalvomex.MarketingDialogFragment;
import com.dalvomex.sdk.InAppMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Test mode: lists the campaigns stored on this device and shows the one tapped.
 */
public class TestMessageListActivity extends MarketingActivity {
    /**
     * It grows in the same order as the titles list, so a clicked position picks the matching
     * campaign.
     */
    private final List<Campaign> campaigns = new ArrayList<Campaign>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> titles = new ArrayList<String>();
        // All stored campaigns are read in onCreate, which runs on the main thread, before
        // anything is shown.
        for (CampaignEntity entity : new CampaignDao(new MarketingDbHelper(this)).findAll()) {
            try {
                // Each entity keeps its campaign as JSON metadata; an entry that fails to parse is
                // logged and left out of both lists, which keeps them aligned.
                Campaign campaign = Campaign.fromJSON(new JSONObject(entity.getMetaData()));
                if (campaign.hasCreativeList()) {
                    // The target becomes the creative whose object id matches the entity's. If
                    // several match, the last one wins; if none match, no target is set.
                    for (Creative creative : campaign.getCreativeList()) {
                        if (creative.getObjectId().equals(entity.getCreativeId())) {
                            campaign.setTargetCreative(creative);
                        }
                    }
                }
                campaigns.add(campaign);
                titles.add(campaign.getTitle());
            } catch (JSONException e) {
                MLLog.e("ML[TestMessageListActivity]", "Unable to read a stored campaign.", e);
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // createMessage can return null, and then the tap shows nothing.
                MarketingMessage message = InAppMessageHandler.createMessage(TestMessageListActivity.this,
                        campaigns.get(position));
                if (message != null) {
                    MarketingDialogFragment.newInstance(message).show(getSupportFragmentManager(), "ml_test_message");
                }
            }
        });
        // The list view built in code is the whole screen content; no layout file is used.
        setContentView(listView);
    }
}
