/*
 * Shows a store as three text lines in a vertical layout: name, address, and coordinates as
 * latitude, longitude. The name is also the title.
 */
package com.ixdelin.mobile.module.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Where a store is: its name, address and coordinates (extras intent_key_name, intent_key_address,
 * intent_key_latitude, intent_key_longitude).
 */
public class StoreMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String line : new String[] {intent.getStringExtra("intent_key_name"), intent.getStringExtra("intent_key_address"),
                intent.getDoubleExtra("intent_key_latitude", 0) + ", " + intent.getDoubleExtra("intent_key_longitude", 0)}) {
            TextView text = new TextView(this);
            text.setText(line);
            layout.addView(text);
        }
        setContentView(layout);
        setTitle(intent.getStringExtra("intent_key_name"));
    }
}
