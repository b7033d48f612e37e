/*
 * Shows an audio product taken from the cart and records which chapter the user last chose for
 * each product and spec. The choice is stored in the "mbusiness_chapters" preferences under
 * "productId:customAttrIds". The chapter dialog opens at that stored place, and choosing a chapter
 * stores its index and shows its title. getCurrentChapterIndex is static, so the chapter list can
 * mark the same chapter without this activity.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dalvomex.utils.PreferencesUtils;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.dialog.MusicListDialog;
import com.ixdelin.mobile.module.business.models.Chapter;

/**
 * An audio product of the cart (extras productId, customAttrIds, name): its chapter list, which opens at the
 * chapter last chosen for it, and the chapter chosen.
 */
public class AudioProductActivity extends AppCompatActivity {
    /**
     * The preferences file shared by the save in showChapters and the read in
     * getCurrentChapterIndex.
     */
    private static final String PREFS = "mbusiness_chapters";
    private String productId, customAttrIds;
    private TextView currentView;

    /** The place of the chapter last chosen for the product's spec, -1 when none was. */
    public static int getCurrentChapterIndex(Context context, String productId, String customAttrIds) {
        // For product "p1" with spec "a2" the key is "p1:a2", so each spec of one product keeps
        // its own chapter.
        return PreferencesUtils.getInt(context, PREFS, productId + ":" + customAttrIds, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_audio_product);
        productId = getIntent().getStringExtra("productId");
        customAttrIds = getIntent().getStringExtra("customAttrIds");
        setTitle(getIntent().getStringExtra("name"));
        currentView = (TextView) findViewById(R.id.audio_current_chapter);
        findViewById(R.id.audio_chapters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChapters();
            }
        });
    }

    private void showChapters() {
        // A stored -1, meaning no chapter was chosen yet, becomes offset 0, so the dialog starts
        // at the first chapter.
        new MusicListDialog(this)
                .setProductId(productId)
                .setCustomAttrIds(customAttrIds)
                .setOffset(Math.max(getCurrentChapterIndex(this, productId, customAttrIds), 0))
                .setChapterListener(new MusicListDialog.OnChapterSelectedListener() {
                    @Override
                    public void onChapterSelected(Chapter chapter) {
                        // The key must be built exactly as in getCurrentChapterIndex, or the
                        // stored choice would never be read back.
                        PreferencesUtils.putInt(AudioProductActivity.this, PREFS, productId + ":" + customAttrIds, chapter.getIndex());
                        currentView.setText(chapter.getTitle());
                    }
                })
                .setTopSideTouchEnabled(true)
                .show();
    }
}
