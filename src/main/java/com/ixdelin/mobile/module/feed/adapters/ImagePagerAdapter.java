/*
 * Supplies a pager with one full-size image view per picture and loads each picture's url through
 * ImageLoader with caching on. Each page's view is also the key object the pager tracks, so
 * isViewFromObject compares by identity and destroyItem removes the object directly.
 */
package com.ixdelin.mobile.module.feed.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.util.ImageLoader;
import com.ixdelin.mobile.module.feed.models.Image;

import java.util.List;

/**
 * The pictures of a post, one a page.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<Image> images;

    public ImagePagerAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The page count reads the list given to the constructor each time it is asked.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the whole page and trims the parts of the picture that overflow,
        // instead of leaving empty bands.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.with(context).load(images.get(position).url).useCache(true).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
