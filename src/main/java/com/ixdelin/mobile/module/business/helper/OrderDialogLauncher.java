/*
 * Opens an OrderDialogFragment for one cart entry. showOrderFragment puts three things into the
 * fragment's arguments: the position, the mall id, and the entry at that position in the adapter's
 * data, serialized to JSON with Gson. It then hands over the adapter itself and shows the fragment
 * through the activity's support fragment manager.
 */
package com.ixdelin.mobile.module.business.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.business.activities.BusinessActivity;
import com.ixdelin.mobile.module.business.adapters.CartAdapter;
import com.ixdelin.mobile.module.business.fragments.OrderDialogFragment;

public class OrderDialogLauncher {
    private BusinessActivity activity;
    private CartAdapter adapter;

    /**
     * The context must be a BusinessActivity, because it is cast here.
     */
    public OrderDialogLauncher(Context context, CartAdapter adapter) {
        this.activity = (BusinessActivity) context;
        this.adapter = adapter;
    }

    public void showOrderFragment(int position, String mallId) {
        OrderDialogFragment orderDialogFragment = new OrderDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("orderPosition", position);
        bundle.putString("mallId", mallId);
        // position must be a valid index into the adapter's data.
        bundle.putString("group", new Gson().toJson(adapter.getData().get(position)));
        orderDialogFragment.setArguments(bundle);
        orderDialogFragment.setCartAdapter(adapter);
        orderDialogFragment.show(activity.getSupportFragmentManager(), orderDialogFragment.getTag());
    }
}
