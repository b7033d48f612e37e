/*
 * Shows one cart group as an order sheet: the mall name, a row per item with its count and line
 * price, and the group total. The group is resolved once when the view is built, and the confirm
 * listener captures it, so the order sent is the group that was shown. setCartAdapter has to be
 * called before the view is created for the group to be taken from the adapter. Confirming sends
 * the group to ApiManager.createOrder. A success toasts the bill, reloads the cart on
 * BusinessActivity and closes the sheet, while a failure only toasts.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.BusinessActivity;
import com.ixdelin.mobile.module.business.adapters.CartAdapter;
import com.ixdelin.mobile.module.business.api.ApiManager;
import com.ixdelin.mobile.module.business.models.CartGroup;
import com.ixdelin.mobile.module.business.models.CartItem;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.PriceUtils;
import com.ixdelin.mobile.module.common.util.ToastUtils;

/**
 * The order sheet of a cart group (arguments orderPosition, mallId and the group as JSON): its products and
 * amount; ordering takes them out of the cart.
 */
public class OrderDialogFragment extends DialogFragment {
    /**
     * A plain field, so it is null after the system recreates the fragment, which is what sends
     * onCreateView to the JSON argument.
     */
    private CartAdapter cartAdapter;

    public void setCartAdapter(CartAdapter cartAdapter) {
        this.cartAdapter = cartAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_order_dialog, container, false);
        // recreated by the system, it has no adapter: the group comes from its arguments
        final CartGroup group = cartAdapter != null ? cartAdapter.getData().get(getArguments().getInt("orderPosition"))
                : new Gson().fromJson(getArguments().getString("group"), CartGroup.class);
        ((TextView) view.findViewById(R.id.order_mall_name)).setText(group.getMallName());
        LinearLayout items = (LinearLayout) view.findViewById(R.id.order_items);
        for (CartItem item : group.getItems()) {
            TextView row = new TextView(getContext());
            // The line price is the unit price times the count. For example, 250 cents times 3
            // gives 750 before formatting, and a flash-wholesale item's unit price itself depends
            // on the count.
            row.setText(getString(R.string.mbusiness_order_item, item.getProduct().getName(), item.getSpecName(),
                    item.getCount(), PriceUtils.formatPrice(item.getUnitPrice() * item.getCount())));
            items.addView(row);
        }
        ((TextView) view.findViewById(R.id.order_total)).setText(getString(R.string.mbusiness_total, PriceUtils.formatPrice(group.getTotal())));
        view.findViewById(R.id.order_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder(group);
            }
        });
        return view;
    }

    private void placeOrder(CartGroup group) {
        ApiManager.getInstance().createOrder(group, new ApiCallbacks.ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject order) {
                // The answer can come after the sheet is closed or its activity is gone, and the
                // getString and BusinessActivity calls below need an attached activity.
                if (getActivity() == null) {
                    return;
                }
                // Reads billNum and totalPrice from the answer, and fails if either is absent.
                ToastUtils.showToast(getActivity(), getString(R.string.mbusiness_order_placed,
                        order.get("billNum").getAsString(), PriceUtils.formatPrice(order.get("totalPrice").getAsLong())));
                ((BusinessActivity) getActivity()).loadCart();
                // Closes the sheet only after the cart reload has been asked for, so the emptied
                // group is gone when the user is back on the cart.
                dismiss();
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure the sheet stays open, so the user can confirm again.
                if (getActivity() != null) {
                    ToastUtils.showToast(getActivity(), e);
                }
            }
        });
    }
}
