/*
 * Builds a tabbed ViewPager with one LevelBenefitFragment per title and sets up each page once its
 * view exists. The setup runs from the child fragment manager's lifecycle callbacks rather than
 * from the adapter. Each page's "type" argument is the index in the scroll events it posts.
 */
package com.ixdelin.mobile.appmaker.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvomex.zxd.R;
import com.ixdelin.mobile.module.common.models.ScrollToBottomEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The member-benefit screen: its two pages of products (0 popular, 1 new), each loaded from the start
 * and a page more whenever its list is scrolled to the bottom.
 */
public class BenefitFragment extends Fragment {
    /**
     * Page size handed to every page before its first refresh.
     */
    static final int PAGE_SIZE = 10;

    ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_benefit, container, false);
        pager = (ViewPager) view.findViewById(R.id.benefit_pager);
        // The titles array fixes both the page count and the tab labels.
        final String[] titles = getResources().getStringArray(R.array.benefit_pages);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return LevelBenefitFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.benefit_tabs)).setupWithViewPager(pager);
        // Registered non-recursively, so only fragments added directly to the child manager are
        // seen. It fires on every view creation, so a page whose view is rebuilt is refreshed
        // again and its new list gets a new listener.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof LevelBenefitFragment) {
                    // getInt gives 0 when "type" is absent, so such a page would post its events
                    // as page 0.
                    watch((LevelBenefitFragment) f, v, f.getArguments().getInt("type"));
                }
            }
        }, false);
        return view;
    }

    /** Loads a page's first products and watches its list being scrolled down to the bottom. */
    static void watch(LevelBenefitFragment page, View pageView, final int index) {
        page.setPageSize(PAGE_SIZE);
        page.autoRefresh();
        ((RecyclerView) pageView.findViewById(R.id.rv_level_benefit_product)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 leaves out upward scrolls, and canScrollVertically(1) false means nothing
                // is left below. The event is therefore posted only on a downward scroll that ends
                // at the bottom.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    EventBus.getDefault().post(new ScrollToBottomEvent(index));
                }
            }
        });
    }
}
