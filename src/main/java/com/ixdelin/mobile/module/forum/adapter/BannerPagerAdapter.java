/*
 * Supplies one centre-cropped ImageView per banner to a ViewPager. Each image is loaded from the
 * banner URL through the resizer, with a placeholder shown meanwhile. The view itself is the page
 * key: instantiateItem adds it to the container and returns it, destroyItem removes it, and
 * isViewFromObject compares by identity.
 */
package com.ixdelin.mobile.module.forum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.util.ImageLoader;
import com.ixdelin.mobile.module.common.util.ImageUrlUtils;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Banner;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Banner> banners;

    public BannerPagerAdapter(Context context, List<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // The banner list must be non-null.
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String url = banners.get(position).getUrl();
        // Passes -1 and 160 as the resize arguments for the image URL.
        ImageLoader.with(context).load(ImageUrlUtils.getResizedUrl(context, url, -1, 160)).placeholder(R.mipmap.def_item_details).into(imageView);
        // Now just add ImageView to ViewPager and return it
        container.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
