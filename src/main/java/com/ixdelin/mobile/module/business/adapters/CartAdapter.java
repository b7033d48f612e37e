/*
 * Binds each mall group of the cart into one card. The card holds a product row per CartItem, the
 * promotion line for the group's amount, the amount, and a settle button that opens the group's
 * order sheet through OrderDialogLauncher. The minus and plus buttons send the new count to the
 * server, and the whole cart from the answer replaces the adapter's data. A tap on an audio
 * product's row opens AudioProductActivity with that product and spec.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.AudioProductActivity;
import com.ixdelin.mobile.module.business.api.ApiManager;
import com.ixdelin.mobile.module.business.helper.OrderDialogLauncher;
import com.ixdelin.mobile.module.business.helper.PromotionViewHelper;
import com.ixdelin.mobile.module.business.models.CartGroup;
import com.ixdelin.mobile.module.business.models.CartItem;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.PriceUtils;
import com.ixdelin.mobile.module.common.util.ToastUtils;

import java.util.List;

/**
 * The cart's groups per mall: the mall, its products (price of one, count; the count not below the
 * product's minimum; an audio product opens its chapters), the promotion line for the group's amount,
 * the amount, and the button to its order sheet.
 */
public class CartAdapter extends BaseQuickAdapter<CartGroup, BaseViewHolder> {
    /**
     * Needed to inflate rows, read strings and start activities.
     */
    private final Context context;
    /**
     * Builds both the promotion view and the empty promotion view.
     */
    private final PromotionViewHelper promotionViewHelper;
    private final OrderDialogLauncher orderDialogLauncher;

    public CartAdapter(Context context, List<CartGroup> data) {
        super(R.layout.mbusiness_item_cart_group, data);
        this.context = context;
        this.promotionViewHelper = new PromotionViewHelper(context);
        // The launcher is given this adapter along with the context.
        this.orderDialogLauncher = new OrderDialogLauncher(context, this);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CartGroup item) {
        // The amount is the group's total in cents, shown through PriceUtils inside the
        // mbusiness_total string.
        helper.setText(R.id.cart_mall_name, item.getMallName())
                .setText(R.id.cart_total, context.getString(R.string.mbusiness_total, PriceUtils.formatPrice(item.getTotal())));
        ViewGroup products = helper.getView(R.id.cart_items);
        // Holders are recycled, so the previous group's product rows must be removed before this
        // group's rows are added.
        products.removeAllViews();
        for (CartItem cartItem : item.getItems()) {
            products.addView(createItemView(products, cartItem));
        }
        ViewGroup promotion = helper.getView(R.id.cart_promotion);
        // Cleared for the same reason as the product rows.
        promotion.removeAllViews();
        // A null or empty promotion list shows the empty view; otherwise the promotions are shown
        // against the group's total.
        promotion.addView(item.getPromotions() == null || item.getPromotions().isEmpty()
                ? promotionViewHelper.createEmptyView()
                : promotionViewHelper.createPromotionView(item.getPromotions(), item.getTotal()));
        helper.getView(R.id.cart_settle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the button is tapped, not when the card is bound, so
                // it stays right after the list changes.
                orderDialogLauncher.showOrderFragment(helper.getAdapterPosition(), item.getMallId());
            }
        });
    }

    private View createItemView(ViewGroup parent, final CartItem item) {
        // A fresh row is inflated for every product on every bind; nothing is reused.
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_cart_product, parent, false);
        ((TextView) view.findViewById(R.id.cart_product_name)).setText(item.getProduct().getName());
        ((TextView) view.findViewById(R.id.cart_product_spec)).setText(item.getSpecName());
        ((TextView) view.findViewById(R.id.cart_product_price)).setText(PriceUtils.formatPrice(item.getUnitPrice()));
        ((TextView) view.findViewById(R.id.cart_product_count)).setText(String.valueOf(item.getCount()));
        View minus = view.findViewById(R.id.cart_count_minus);
        // The minus button is disabled at the minimum: with a minimum of 5, a count of 5 disables
        // it, and a count of 6 enables it and sends 5. The plus button has no upper limit here.
        minus.setEnabled(item.getCount() > item.getMinCount());
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count sent is based on the count from the last bind; the row is not changed
                // until the server answers.
                updateCount(item, item.getCount() - 1);
            }
        });
        view.findViewById(R.id.cart_count_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCount(item, item.getCount() + 1);
            }
        });
        // Only audio products get a row click.
        if (item.isAudio()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These extra keys are the ones AudioProductActivity reads.
                    context.startActivity(new Intent(context, AudioProductActivity.class)
                            .putExtra("productId", item.getProduct().getId())
                            .putExtra("customAttrIds", item.getCustomAttrIds())
                            .putExtra("name", item.getProduct().getName()));
                }
            });
        }
        return view;
    }

    /**
     * Nothing changes locally until the server answers; a failure only shows a toast and keeps the
     * old rows.
     */
    private void updateCount(CartItem item, int count) {
        ApiManager.getInstance().updateCartCount(item.getId(), count, new ApiCallbacks.ApiCallback<List<CartGroup>>() {
            @Override
            public void onSuccess(List<CartGroup> groups) {
                // The answer is the whole cart, so every group's totals and promotion lines are
                // rebuilt, not just this row.
                setNewData(groups);
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showToast(context, e);
            }
        });
    }
}
