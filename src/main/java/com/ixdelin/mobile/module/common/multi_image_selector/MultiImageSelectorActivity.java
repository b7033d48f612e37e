/*
 * Reads the DATA column (the file path) of every image or video in the media store into paths,
 * once in onCreate, and builds the whole screen in code. The list shows those paths, with the
 * camera entry ahead of them when EXTRA_CAMERA is set, which shifts every path's position by one.
 * captured is the only state that must outlive a trip to the camera app, so it is saved in
 * onSaveInstanceState and read back first in onCreate. The Done button and a successful capture
 * both end in finishWith.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's images (or videos), newest first, to choose one or several of; the first entry takes a
 * new one with the camera when shown. Done returns the chosen paths in select_result.
 */
public class MultiImageSelectorActivity extends Activity {
    static final String EXTRA_VIDEO = "select_video";
    static final String EXTRA_CAMERA = "show_camera";
    static final String EXTRA_MULTI = "select_multi";
    private static final int REQUEST_CAMERA = 100;

    /**
     * Paths in the cursor's order: list position p shows paths[p], or paths[p - 1] when the camera
     * entry is first.
     */
    private final ArrayList<String> paths = new ArrayList<String>();
    private ListView list;
    private boolean video;
    private boolean camera;
    /**
     * The file the camera app was told to write; null until the camera entry is tapped.
     */
    private File captured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so that a capture result arriving after the activity was
        // recreated still finds its file.
        if (savedInstanceState != null) {
            captured = (File) savedInstanceState.getSerializable("captured");
        }
        video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        camera = getIntent().getBooleanExtra(EXTRA_CAMERA, false);
        Uri media = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With only the DATA column asked for, column 0 of each row is the path; a null cursor
        // leaves the list empty.
        Cursor cursor = getContentResolver().query(media, new String[] {MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        if (cursor != null) {
            cursor.close();
        }
        // A copy, so the camera entry never enters paths and the Done mapping needs only the
        // one-position shift.
        ArrayList<String> entries = new ArrayList<String>(paths);
        if (camera) {
            entries.add(0, "📷");
        }
        list = new ListView(this);
        list.setChoiceMode(getIntent().getBooleanExtra(EXTRA_MULTI, false)
                ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, entries));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Unchecked so that Done never maps position 0, which would index paths[-1]; other
            // taps only toggle checks.
            if (camera && position == 0) {
                list.setItemChecked(0, false);
                takeWithCamera();
            }
        });
        Button done = new Button(this);
        done.setText(R.string.image_selector_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<String>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                // The array can hold positions that were unchecked again with a false value, hence
                // the valueAt test. With the camera shown and positions 0 and 3 checked, only 3
                // counts and maps to paths[2].
                for (int i = 0; checked != null && i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        chosen.add(paths.get(checked.keyAt(i) - (camera ? 1 : 0)));
                    }
                }
                finishWith(chosen);
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the list all the height the button leaves.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }

    private void takeWithCamera() {
        // The timestamp keeps each capture's name new; FileUtils creates the camera folder.
        captured = FileUtils.getFile(this, "camera/" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        // The camera app gets a FileProvider URI with a write grant, since the file lies in this
        // app's own files folder.
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", captured))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("captured", captured);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the list open for another choice.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && captured != null) {
            ArrayList<String> taken = new ArrayList<String>();
            taken.add(captured.getPath());
            finishWith(taken);
        }
    }

    private void finishWith(ArrayList<String> chosen) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, chosen));
        finish();
    }
}
