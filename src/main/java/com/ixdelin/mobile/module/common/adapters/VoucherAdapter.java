/*
 * Binds vouchers to rows showing the formatted price and the name. When the adapter is built for a
 * mall, each name is wrapped in the voucher_of_mall string.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.util.PriceUtils;

import java.util.List;

/**
 * The vouchers of the home popup: value and name; a mall's vouchers say so.
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.Holder> {
    private final List<Voucher> vouchers;
    private final boolean mall;

    public VoucherAdapter(List<Voucher> vouchers, boolean mall) {
        // The list is kept as given and read on every bind, so its owner must notify the adapter
        // after changing it.
        this.vouchers = vouchers;
        this.mall = mall;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mcommon_item_voucher, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Voucher voucher = vouchers.get(position);
        holder.price.setText(PriceUtils.formatPrice(voucher.getPrice()));
        // The mall flag is fixed for the adapter's life, so every row uses the same form of name.
        holder.name.setText(mall ? holder.name.getContext().getString(R.string.voucher_of_mall, voucher.getName())
                : voucher.getName());
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView price;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            price = (TextView) itemView.findViewById(R.id.voucher_price);
            name = (TextView) itemView.findViewById(R.id.voucher_name);
        }
    }
}
