/*
 * Shows the signed-in user's filled-in forms in a vertical list, titled from the Module passed in
 * the "module" extra; a missing extra fails on the cast-and-getTitle line. A single request for
 * the first page fills a list that the adapter already holds, and the adapter is then told to
 * redraw. No further pages are loaded, so at most PAGE_SIZE forms appear.
 */
package com.ixdelin.mobile.module.formset.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.ixdelin.mobile.module.common.activities.CommonActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.formset.R;
import com.ixdelin.mobile.module.formset.adapter.FormsetAdapter;
import com.ixdelin.mobile.module.formset.models.FormsetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The form set module's screen (extra "module"): the forms the signed-in user filled in, newest first,
 * each opening its page.
 */
public class FormsetListActivity extends CommonActivity {
    /**
     * Becomes the limit parameter of the one request; with skip fixed at 0 the screen never shows
     * more than 20 forms.
     */
    private static final int PAGE_SIZE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mformset_activity_formset_list);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(((Module) getIntent().getSerializableExtra("module")).getTitle());
        // The same list object is given to the adapter and filled by the callback, which is why
        // the callback can append and just notify instead of handing over new data.
        final List<FormsetInfo> forms = new ArrayList<FormsetInfo>();
        final FormsetAdapter adapter = new FormsetAdapter(this, forms);
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Builds the path "/formsets?skip=0&limit=20": offset 0, the first 20 records.
        ApiClient.getInstance().get("/formsets?skip=0&limit=" + PAGE_SIZE, new ApiCallbacks.ApiCallback<MaxResponse<FormsetInfo>>() {
            @Override
            public void onSuccess(MaxResponse<FormsetInfo> result) {
                // Appends to the list; since this is the only request and the list starts empty,
                // the result is exactly the first page.
                forms.addAll(result.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable e) {
                // Failures only show a toast; the list simply stays empty.
                ToastUtils.showError(FormsetListActivity.this, e);
            }
        });
    }
}
