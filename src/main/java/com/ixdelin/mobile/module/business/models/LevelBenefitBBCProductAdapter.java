package com.ixdelin.mobile.module.business.models;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.helper.WholesaleUtils;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.util.ImageLoader;
import com.ixdelin.mobile.module.common.util.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util.PriceUtils;

import java.util.List;

/**
 * The products of a member-benefit page with the business module on: picture, name and price; a
 * flash-wholesale product shows the price of its first default tier and the count it starts from.
 */
public class LevelBenefitBBCProductAdapter extends RecyclerView.Adapter<LevelBenefitBBCProductAdapter.Holder> {
    private final List<Product> products;
    private final Context context;

    public LevelBenefitBBCProductAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_benefit_product, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Product product = products.get(position);
        holder.name.setText(product.getName());
        if (WholesaleUtils.isFlashWholesale(product)) {
            int count = WholesaleUtils.getMinWholesaleCount(product.getWholesalePricesData(), null);
            long price = WholesaleUtils.getWholesalePriceOrDefault(product.getWholesalePricesData(), null, count, product.getPrice());
            holder.price.setText(context.getString(R.string.mbusiness_wholesale_price, PriceUtils.formatPrice(price), count));
        } else {
            holder.price.setText(PriceUtils.formatPrice(product.getPrice()));
        }
        ImageLoader.with(context).load(ImageUrlUtils.getResizedUrl(context, product.getPic(), 160, 160)).into(holder.pic);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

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
