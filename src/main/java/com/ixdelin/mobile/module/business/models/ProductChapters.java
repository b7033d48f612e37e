package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.MaxResponse;

/**
 * A page of an audio product's chapters, and whether the signed-in user has bought the product.
 */
public class ProductChapters extends MaxResponse<Chapter> {
    private boolean haveBuy;

    public boolean isHaveBuy() {
        return haveBuy;
    }
}
