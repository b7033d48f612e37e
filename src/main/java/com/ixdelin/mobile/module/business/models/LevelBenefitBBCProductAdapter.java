package com.ixdelin.mobile.module.business.models;

import android.content.Context;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.helper.WholesaleUtils;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.util.PriceUtils;
import com.ixdelin.mobile.module.product.models.LevelBenefitB2CProductAdapter;

import java.util.List;

/**
 * The products of a member-benefit page with the business module on: as in the B2C edition, but a
 * flash-wholesale product shows the price of its first default tier and the count it starts from.
 */
public class LevelBenefitBBCProductAdapter extends LevelBenefitB2CProductAdapter {
    private final Context context;

    public LevelBenefitBBCProductAdapter(List<Product> products, Context context) {
        super(products, context);
        this.context = context;
    }

    @Override
    protected String formatPrice(Product product) {
        if (!WholesaleUtils.isFlashWholesale(product)) {
            return super.formatPrice(product);
        }
        int count = WholesaleUtils.getMinWholesaleCount(product.getWholesalePricesData(), null);
        long price = WholesaleUtils.getWholesalePriceOrDefault(product.getWholesalePricesData(), null, count, product.getPrice());
        return context.getString(R.string.mbusiness_wholesale_price, PriceUtils.formatPrice(price), count);
    }
}
