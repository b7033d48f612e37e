/*
 * Pages through pictures: the pics URL list from the intent backs a ViewPager adapter. The adapter
 * builds one ImageView per page on demand and loads it through ImageLoader. After the adapter is
 * set, the pager jumps to the position extra, or 0 when it is absent.
 */
package com.ixdelin.mobile.module.common.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.util.ImageLoader;

import java.util.ArrayList;

/**
 * The pictures of the extra pics, one a page, from the extra position.
 */
public class ImageSlideViewerActivity extends Activity {
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the anonymous adapter can read it; getCount calls size on it, so the extra has
        // to be present.
        final ArrayList<String> pics = getIntent().getStringArrayListExtra("pics");
        pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view matches
                // only its own key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                ImageLoader.with(container.getContext()).load(pics.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager lets go are taken out of the container, so only the pages it
                // keeps alive hold views.
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // Set after the adapter so there are pages to count. ViewPager clamps a position past the
        // end to the last page.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
