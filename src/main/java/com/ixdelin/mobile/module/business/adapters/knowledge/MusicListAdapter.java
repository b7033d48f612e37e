package com.ixdelin.mobile.module.business.adapters.knowledge;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.AudioProductActivity;
import com.ixdelin.mobile.module.business.models.Chapter;

import java.util.List;

/**
 * The chapters of an audio product: title and length, "试听" on the free ones and "未购买" on the others
 * while the product is not bought; the chapter last chosen for the product's spec is shown selected.
 */
public class MusicListAdapter extends BaseQuickAdapter<Chapter, BaseViewHolder> {
    private final String productId;
    private String customAttrIds;
    private boolean haveBought;

    public MusicListAdapter(int layoutResId, List<Chapter> data, String productId) {
        super(layoutResId, data);
        this.productId = productId;
    }

    public void setHaveBought(boolean haveBought) {
        this.haveBought = haveBought;
    }

    public void setCustomAttrIds(String customAttrIds) {
        this.customAttrIds = customAttrIds;
    }

    @Override
    protected void convert(BaseViewHolder helper, Chapter item) {
        String status = "";
        if (!haveBought) {
            status = helper.itemView.getContext().getString(item.isFree() ? R.string.mbusiness_chapter_free : R.string.mbusiness_chapter_locked);
        }
        helper.setText(R.id.chapter_title, item.getTitle())
                .setText(R.id.chapter_duration, String.format("%02d:%02d", item.getDuration() / 60, item.getDuration() % 60))
                .setText(R.id.chapter_status, status)
                .addOnClickListener(R.id.layout_chapter_inner_item);
        helper.getView(R.id.layout_chapter_inner_item)
                .setSelected(item.getIndex() == AudioProductActivity.getCurrentChapterIndex(helper.itemView.getContext(), productId, customAttrIds));
    }
}
