/*
 * Summarizes a cart group's promotions for display. resolvePromotion folds the promotion list and
 * the group's price into one Active, which holds a label, a title, an action text and whether a
 * threshold is met. createPromotionView inflates a row from that result, and createEmptyView
 * supplies the row for a group without a promotion. Amounts are treated as cents and divided by
 * 100 for the text.
 */
package com.ixdelin.mobile.module.business.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.common.util.StringFormatUtils;
import com.ixdelin.mobile.module.common.models.Promotion;

import java.util.List;

public class PromotionViewHelper {

    private Context context;

    public PromotionViewHelper(Context context) {
        this.context = context;
    }

    public View createEmptyView() {
        return LayoutInflater.from(context).inflate(R.layout.mbusiness_item_cart_promotion_empty, null);
    }

    /**
     * The row is hidden when resolvePromotion set no label, which happens for a null or empty list
     * or for promotion types other than 1, 2 and 4.
     */
    public View createPromotionView(List<Promotion> promotions, long price) {
        Active active = resolvePromotion(promotions, price);
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_cart_promotion, null);
        TextView promotionLabelTv = (TextView) view.findViewById(R.id.promotion_label);
        TextView promotionTv = (TextView) view.findViewById(R.id.promotion_content);
        view.setVisibility(TextUtils.isEmpty(active.getLabel()) ? View.GONE : View.VISIBLE);
        promotionLabelTv.setText(active.getLabel());
        promotionTv.setText(active.getTitle());
        return view;
    }

    /**
     * Promotions are applied in list order onto one Active, so the type, id and label of the last
     * one win. A met threshold sets the title and the satisfied flag. After that, later unmet
     * promotions add nothing, while a later met one replaces the title. Example with type 1 and
     * tiers 10000/2000 then 20000/5000: price 15000 gives the satisfied text with 100 and 20.
     * Price 5000 gives both unmet texts joined with a full-width comma.
     */
    public Active resolvePromotion(List<Promotion> promotions, long price) {
        Active active = new Active();
        if (promotions == null || promotions.isEmpty()) {
            return active;
        }
        for (Promotion promotion: promotions) {
            active.setType(promotion.getType());
            active.setId(promotion.getSpecialOfferObjectId());
            // 1: full reduction, 2: discount, 4: giveaway; amounts are in cents
            switch (promotion.getType()) {
                case 1:
                    active.setLabel(context.getString(R.string.active_item_label_full_reduction));

                    // Both sides are in cents, and reaching the threshold exactly counts as met.
                    if (price >=  promotion.getConditionsAmount()){
                        active.setTitle(String.format(context.getString(R.string.cart_promotion_full_minus_satisfy),promotion.getConditionsAmount()/100, Integer.valueOf(promotion.getPreferential())/100));
                        active.setDoWhat(context.getString(R.string.cart_promotion_goto_see));
                        active.setSatisfied(true);
                        active.setPreferential(Integer.valueOf(promotion.getPreferential()));
                    } else if (price < promotion.getConditionsAmount() && !active.isSatisfied()) {
                        if (TextUtils.isEmpty(active.getTitle())) {
                            active.setTitle(String.format(context.getString(R.string.active_item_content_full_reduction), promotion.getConditionsAmount()/100, Integer.valueOf(promotion.getPreferential())/100));
                        } else {
                            active.setTitle(active.getTitle() + "，" + String.format(context.getString(R.string.active_item_content_full_reduction), promotion.getConditionsAmount()/100, Integer.valueOf(promotion.getPreferential())/100));
                        }
                        // An unmet promotion offers no action text.
                        active.setDoWhat("");
                    }
                    break;
                case 2:
                    active.setLabel(context.getString(R.string.active_item_label_discount));

                    if (price >=  promotion.getConditionsAmount()){
                        // Here the preferential value goes into the text unscaled, unlike case 1,
                        // where it is divided by 100.
                        active.setTitle(StringFormatUtils.format(context, R.string.cart_promotion_discount_satisfy, promotion.getConditionsAmount()/100, promotion.getPreferential()));
                        active.setDoWhat(context.getString(R.string.cart_promotion_goto_see));
                        active.setSatisfied(true);
                        active.setPreferential(Integer.valueOf(promotion.getPreferential()));
                    } else if (price < promotion.getConditionsAmount() && !active.isSatisfied()) {
                        if (TextUtils.isEmpty(active.getTitle())) {
                            active.setTitle(StringFormatUtils.format(context, R.string.active_item_content_discount, promotion.getConditionsAmount()/100, promotion.getPreferential()));
                        } else {
                            active.setTitle(active.getTitle() + "，" + StringFormatUtils.format(context, R.string.active_item_content_discount, promotion.getConditionsAmount()/100, promotion.getPreferential()));
                        }
                        active.setDoWhat("");
                    }
                    break;
                case 4:
                    active.setLabel(context.getString(R.string.active_item_label_giveaway));
                    if (price >=  promotion.getConditionsAmount()){
                        active.setTitle(String.format(context.getString(R.string.cart_promotion_gift_satisfy),promotion.getConditionsAmount()/100));
                        active.setDoWhat(context.getString(R.string.cart_promotion_goto_fetch_gift));
                        active.setSatisfied(true);
                        active.setPreferential(Integer.valueOf(promotion.getPreferential()));
                    } else if (price < promotion.getConditionsAmount() && !active.isSatisfied()) {
                        // Unlike cases 1 and 2, a second unmet giveaway does not extend an
                        // existing title.
                        if (TextUtils.isEmpty(active.getTitle())) {
                            active.setTitle(String.format(context.getString(R.string.active_item_content_giveaway), promotion.getConditionsAmount()/100));
                        }
                        active.setDoWhat("");
                    }
                    break;
            }
        }
        return active;
    }
}
