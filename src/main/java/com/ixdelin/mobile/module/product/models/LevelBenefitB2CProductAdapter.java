/*
 * Binds products to rows of the item_benefit_product layout, each with a 160x160 resized picture,
 * the name and a price string. The price text comes from formatPrice, which subclasses can
 * override, so the binding logic stays the same while the price format changes. The list is kept
 * by reference, so changes to it need a notify call on the adapter to show.
 */
package com.ixdelin.mobile.module.product.models;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.zxd.R;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.util.ImageLoader;
import com.ixdelin.mobile.module.common.util.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util.PriceUtils;

import java.util.List;

/**
 * The products of a member-benefit page in the single-shop (B2C) edition: picture, name and price.
 */
public class LevelBenefitB2CProductAdapter extends RecyclerView.Adapter<LevelBenefitB2CProductAdapter.Holder> {
    /**
     * Held by reference, not copied, so rows always show whatever the caller's list holds at bind
     * time.
     */
    private final List<Product> products;
    private final Context context;

    public LevelBenefitB2CProductAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, and passes false so the
        // RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_benefit_product, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Product product = products.get(position);
        holder.name.setText(product.getName());
        // Goes through formatPrice so a subclass can change only the price text.
        holder.price.setText(formatPrice(product));
        // Asks for a 160 by 160 resized picture; no placeholder is set.
        ImageLoader.with(context).load(ImageUrlUtils.getResizedUrl(context, product.getPic(), 160, 160)).into(holder.pic);
    }

    /**
     * By default formats the product's plain price with PriceUtils; override to show a different
     * price.
     */
    protected String formatPrice(Product product) {
        return PriceUtils.formatPrice(product.getPrice());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Looks up the three views once per row so binding does no findViewById calls.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView pic;
        final TextView name;
        final TextView price;

        Holder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.product_pic);
            name = (TextView) itemView.findViewById(R.id.product_name);
            price = (TextView) itemView.findViewById(R.id.product_price);
        }
    }
}
