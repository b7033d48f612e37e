/*
 * Shows the signed-in user's cart as a list of mall groups through CartAdapter. The cart is
 * fetched again on every onResume, and the list is replaced with the answer. The empty view is
 * shown when the cart has no groups or the fetch fails.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.CartAdapter;
import com.ixdelin.mobile.module.business.api.ApiManager;
import com.ixdelin.mobile.module.business.models.CartGroup;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The business module's screen: the signed-in user's cart, a group per mall with its promotion line and
 * amount, from which a group's order sheet opens.
 */
public class BusinessActivity extends AppCompatActivity {
    /**
     * Created once in onCreate with an empty list; loadCart only swaps its data.
     */
    private CartAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_business);
        setTitle(R.string.mbusiness_cart_title);
        recyclerView = (RecyclerView) findViewById(R.id.cart_recycler);
        emptyView = findViewById(R.id.cart_empty);
        // The list starts empty, so nothing shows until the first answer arrives.
        adapter = new CartAdapter(this, new ArrayList<CartGroup>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume picks up changes made on other screens, for example after an
        // order sheet.
        loadCart();
    }

    public void loadCart() {
        ApiManager.getInstance().getCart(new ApiCallbacks.ApiCallback<List<CartGroup>>() {
            @Override
            public void onSuccess(List<CartGroup> groups) {
                adapter.setNewData(groups);
                // An empty answer shows the empty view; any groups hide it again.
                emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure the adapter keeps the groups it already had, and the empty view is
                // shown over them along with a toast.
                emptyView.setVisibility(View.VISIBLE);
                ToastUtils.showToast(BusinessActivity.this, e);
            }
        });
    }
}
