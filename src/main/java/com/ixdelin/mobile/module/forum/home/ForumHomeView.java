/*
 * Builds the forum home screen from an already-inflated layout: a toolbar, a pull-to-refresh
 * wrapper, an auto-advancing banner pager, a paged grid of quick board shortcuts, and three tabbed
 * BoardFragment lists. The constructor only stores the context, root view and fragment manager, so
 * init() must run next; every view field stays null until it does. Banners and boards arrive
 * asynchronously through ForumApi callbacks. Those callbacks fill the shared lists and then
 * rebuild the pagers through bindBanners and bindQuickBoards. The atTop flag follows the app bar
 * offset and lets the banner and quick pagers switch pull-to-refresh on or off only while the
 * header is fully expanded.
 */
package com.ixdelin.mobile.module.forum.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.DimenUtils;
import com.ixdelin.mobile.module.common.util.TextFallbacks;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapter.BannerPagerAdapter;
import com.ixdelin.mobile.module.forum.adapter.BoardGridAdapter;
import com.ixdelin.mobile.module.forum.adapter.QuickPagerAdapter;
import com.ixdelin.mobile.module.forum.activities.ForumActivity;
import com.ixdelin.mobile.module.forum.activities.MoreBoardActivity;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.activities.SearchActivity;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.fragments.BoardFragment;
import com.ixdelin.mobile.module.forum.models.Banner;
import com.ixdelin.mobile.module.forum.models.BannerResponse;
import com.ixdelin.mobile.module.forum.models.Board;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ForumHomeView implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private View view;
    private SwipeRefreshLayout swipeRefresh;
    private AppBarLayout appBar;
    private ViewPager bannerPager;
    private Indicator bannerIndicator;
    private ViewPager quickPager;
    private Indicator quickIndicator;
    private TabLayout tabLayout;
    private ViewPager boardPager;
    private FragmentManager fragmentManager;

    /**
     * Shared by the loader, the banner adapter, the tap handler and the auto-scroll timer;
     * loadBanners caps it at ten entries.
     */
    private ArrayList<Banner> banners;
    /**
     * Position of the banner on screen, kept in step by onPageSelected and advanced by the timer;
     * a tap opens the banner at this index.
     */
    private int bannerIndex;
    /**
     * Only one timer is kept at a time: bindBanners cancels the old one before scheduling a new
     * one, and detaching the banner pager cancels it.
     */
    private Timer bannerTimer;

    private ArrayList<Board> boards;
    /**
     * Boards per quick-board grid page, always five columns times the row count. It starts at 10
     * and bindQuickBoards recomputes it; it is used both to size each grid and to map a clicked
     * cell back to an index in boards.
     */
    private int pageSize = 10;

    private ArrayList<Fragment> fragments;
    /**
     * Tab last handled by the board pager listener; starting at 0 means selecting the first tab
     * again does not trigger a refresh.
     */
    private int currentPage;
    /**
     * True while the app bar offset is 0, i.e. fully expanded; starts true to match the initial
     * layout.
     */
    private boolean atTop = true;

    public ForumHomeView(Context context, View view, FragmentManager fragmentManager) {
        this.context = context;
        this.view = view;
        this.fragmentManager = fragmentManager;
    }

    public void init() {
        setupToolbar(view);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Moves both the start and end offsets of the refresh spinner 56dp further down; the first
        // argument makes the spinner scale as it is pulled.
        swipeRefresh.setProgressViewOffset(
                true,
                DimenUtils.dp2px(context, 56),
                DimenUtils.dp2px(context, 56) + swipeRefresh.getProgressViewEndOffset()
        );
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        appBar = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                ToastUtils.debug("=========verticalOffset:" + verticalOffset);
                // Pull-to-refresh is allowed only at offset 0. Any other offset disables it and
                // detaches the listener, so dragging while the header is collapsed cannot start a
                // reload.
                if (verticalOffset == 0) {
                    swipeRefresh.setEnabled(true);
                    swipeRefresh.setOnRefreshListener(ForumHomeView.this);
                    atTop = true;
                } else {
                    swipeRefresh.setEnabled(false);
                    swipeRefresh.setOnRefreshListener(null);
                    atTop = false;
                }
            }
        });

        bannerPager = (ViewPager) view.findViewById(R.id.banner_view_pager);
        // banner离开窗口(界面关闭)时停止定时器
        bannerPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The timer exists only after banners have been bound at least once, so it can
                // still be null here.
                if (bannerTimer != null) {
                    bannerTimer.cancel();
                }
            }
        });
        bannerIndicator = (Indicator) view.findViewById(R.id.banner_indicator_layout);
        quickPager = (ViewPager) view.findViewById(R.id.quick_view_pager);
        quickIndicator = (Indicator) view.findViewById(R.id.quick_indicator_layout);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        boardPager = (ViewPager) view.findViewById(R.id.view_pager);

        // banners and boards are always created together, so checking one is enough. On a later
        // init() the lists are kept, and a load is skipped for any list that already holds data.
        if (banners == null) {
            banners = new ArrayList<>();
            boards = new ArrayList<>();
        }

        if (banners.isEmpty())
            loadBanners();

        if (boards.isEmpty())
            loadBoards();

        fragments = new ArrayList<>();

        // When exactly three fragments are already registered with the manager, each is removed in
        // its own transaction before the new BoardFragment instances are created below.
        if (fragmentManager != null && fragmentManager.getFragments() != null
                && fragmentManager.getFragments().size() == 3) {

            List<Fragment> list = fragmentManager.getFragments();
            for (Fragment fragment : list) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }

        }
        // Tab positions 0, 1 and 2 use BoardFragment arguments 1, 2 and 3 and take their titles
        // from BoardPagerAdapter.getPageTitle.
        fragments.add(BoardFragment.newInstance(1));
        fragments.add(BoardFragment.newInstance(2));
        fragments.add(BoardFragment.newInstance(3));
        BoardPagerAdapter boardAdapter = new BoardPagerAdapter(context, fragmentManager, fragments);
        boardPager.setAdapter(boardAdapter);
        // With three pages, a limit of 3 keeps every fragment alive, so switching tabs never
        // recreates one.
        boardPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(boardPager);

        // Walks TabLayout's own view tree (tab strip, first tab view, its second child as the
        // label) to bold the first tab, which starts selected; this depends on that child order.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        LinearLayout ll = (LinearLayout) vg.getChildAt(0);
        TextView tv = (TextView) ll.getChildAt(1);
        tv.setTypeface(null, Typeface.BOLD);

        boardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A tab's fragment is refreshed only when the page actually changes, and then the
                // new position is recorded.
                if (position != currentPage) {
                    ((BoardFragment) fragments.get(position)).refresh();
                    currentPage = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Uses the same view-tree path as above: the newly selected tab's label turns bold and the
        // one left behind returns to normal.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                LinearLayout ll = (LinearLayout) vg.getChildAt(tab.getPosition());
                TextView tv = (TextView) ll.getChildAt(1);
                tv.setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                LinearLayout ll = (LinearLayout) vg.getChildAt(tab.getPosition());
                TextView tv = (TextView) ll.getChildAt(1);
                tv.setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupToolbar(View view) {
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.title);
        TextFallbacks.setTextOrDefault(context, txtTitle, R.bool.hidden_nav_title_forum, R.string.activity_main_tab_forum, R.string.activity_main_nav_forum);
        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                context.startActivity(intent);
            }
        });
        // The Runnable runs later as a message on the current thread's looper rather than inside
        // init(). The support action bar and the back arrow that calls finish() are set up only
        // when the context is a ForumActivity.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof ForumActivity) {
                    final ForumActivity activity = (ForumActivity) context;
                    activity.setSupportActionBar(toolbar);
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
                }
            }
        });
    }

    private void loadBanners() {
        ForumApi.getInstance().getBanners(new ApiCallbacks.ApiCallback<BannerResponse>() {
            @Override
            public void onSuccess(BannerResponse bannerResponse) {
                // A non-empty response replaces the list with at most its first ten banners; e.g.
                // 14 returned banners become items 0 to 9. An empty response leaves the earlier
                // banners in place.
                ArrayList<Banner> tmp = bannerResponse.convertToBannerList();
                if (tmp.size() > 0) {
                    banners.clear();
                    if (tmp.size() >= 10) {
                        banners.addAll(tmp.subList(0, 10));
                    } else {
                        banners.addAll(tmp);
                    }
                }

                // The whole banner area is hidden when the list is empty, including when the first
                // load returned nothing.
                if (banners.isEmpty()) {
                    view.findViewById(R.id.banner_layout).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
                    bindBanners();
                }
            }

            // A failed request leaves the current banners and the banner area's visibility as they
            // were.
            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    private void loadBoards() {
        ForumApi.getInstance().getBoards(0, new ApiCallbacks.ApiCallback<MaxResponse<Board>>() {
            @Override
            public void onSuccess(MaxResponse<Board> boardMaxResponse) {
                // As with banners, a null or empty result keeps the boards already loaded; the
                // quick pager is hidden only while the list is still empty.
                if (boardMaxResponse != null && boardMaxResponse.getResults() != null && boardMaxResponse.getResults().size() > 0) {
                    boards.clear();
                    boards.addAll(boardMaxResponse.getResults());
                }

                if (boards.isEmpty()) {
                    quickPager.setVisibility(View.GONE);
                    quickIndicator.setVisibility(View.GONE);
                } else {
                    quickPager.setVisibility(View.VISIBLE);
                    quickIndicator.setVisibility(View.VISIBLE);
                    bindQuickBoards();
                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * Runs after every successful banner load. It installs a new adapter, resets the index and
     * indicator, replaces the listeners and restarts the auto-scroll timer.
     */
    private void bindBanners() {
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(context, banners);
        bannerPager.setAdapter(pagerAdapter);
        // 新的adapter从第一张banner开始
        bannerIndex = 0;
        bannerIndicator.setCount(banners.size());
        bannerIndicator.setCurrent(bannerIndex);
        // A single banner gets no dots.
        if (banners.size() > 1)
            bannerIndicator.setVisibility(View.VISIBLE);
        else
            bannerIndicator.setVisibility(View.GONE);

        // Clearing first keeps listeners from piling up, because this method runs again on each
        // refresh.
        bannerPager.clearOnPageChangeListeners();
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                bannerIndex = position;
                bannerIndicator.setCurrent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While the header is expanded, pull-to-refresh is off during a sideways swipe and
                // comes back once the pager is idle, so a horizontal drag is not taken as a pull.
                if (swipeRefresh != null) {
                    if (atTop) {
                        swipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                    }
                }
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A post banner asks for login when it requires a registered user and no token is
                // stored; otherwise it opens PostDetailActivity with the banner id. Any other
                // banner is handed to BoardNavigator.
                if (banners.get(bannerIndex).isPost()) {
                    if (!banners.get(bannerIndex).isNotRegisterInPost() && TextUtils.isEmpty(AccountManager.getInstance().getToken(context))) {
                        LoginDialog.showLoginDialog(context);
                    } else {
                        Intent intent = new Intent(ForumHomeView.this.context, PostDetailActivity.class);
                        intent.putExtra("postId", banners.get(bannerIndex).getId());
                        context.startActivity(intent);
                    }
                } else {
                    BoardNavigator.navigateToBanner(context, banners.get(bannerIndex));
                }
                return true;
            }
        });
        // Returning false lets the pager keep handling the touch for swiping; the detector only
        // watches the same events to spot single taps.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Cancelling the previous timer means repeated binds never run two auto-scrolls at once.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        bannerTimer = new Timer();
        // After an initial 5000 ms delay and then every 5000 ms, the timer thread posts to the
        // pager so the index change and setCurrentItem run on the UI thread. The index wraps to 0
        // after the last banner; with 3 banners it goes 0, 1, 2, 0.
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                bannerPager.post(new Runnable() {
                    @Override
                    public void run() {
                        bannerIndex++;
                        if (bannerIndex > banners.size() - 1) {
                            bannerIndex = 0;
                        }

                        bannerPager.setCurrentItem(bannerIndex);
                    }
                });
            }
        }, 5000, 5000);
    }

    /**
     * Lays the boards out as pages of five-column grids, sizing the pager at 90dp per row. A last
     * board with an empty id acts as a marker. It is kept, and the page's last cell opens
     * MoreBoardActivity, only when there are more than 5 × numOnPage + 1 boards; otherwise the
     * marker is removed from the list.
     */
    private void bindQuickBoards() {
        quickIndicator.setBgDrawableId(R.drawable.ic_indicator_dot_primary_color);
        final List<GridView> gridViewList = new ArrayList<>();
        final QuickPagerAdapter adapter = new QuickPagerAdapter(gridViewList);
        quickPager.setAdapter(adapter);

        // numPage is the integer resource plus one, and numOnPage, twice that, is the most rows a
        // page can have; a resource value of 1 gives 4 rows, or 20 boards per page.
        final int numPage = context.getResources().getInteger(R.integer.forum_layoutLineNum) + 1;
        final int numOnPage = 2 * numPage;
        boolean showMore = false;

        final boolean showEmptyBoard = boards.size() > 0 && TextUtils.isEmpty(boards.get(boards.size() - 1).getId());
        if (showEmptyBoard) {
            showMore = boards.size() > 5 * numOnPage + 1;
        }

        if (!showEmptyBoard) {
            if (boards.size() > 5) {
                // Rows equal boards.size() / 5 rounded up, capped at numOnPage. With numOnPage 4,
                // 12 boards give 12 / 5 = 2, which is below 4, plus one for the remainder: 3 rows,
                // 270dp and pageSize 15. With 30 boards, 30 / 5 = 6 is not below 4, so the result
                // is 4 rows and pageSize 20.
                int numPageLocal = boards.size() / 5 < numOnPage ? boards.size() / 5 + (boards.size() % 5 > 0 ? 1 : 0) : numOnPage;
                ViewGroup.LayoutParams layoutParams = quickPager.getLayoutParams();
                layoutParams.height = DimenUtils.dp2px(context, 90 * numPageLocal);
                quickPager.setLayoutParams(layoutParams);
                pageSize = 5 * numPageLocal;
            } else if (boards.size() > 0) {
                ViewGroup.LayoutParams layoutParams = quickPager.getLayoutParams();
                layoutParams.height = DimenUtils.dp2px(context, 90);
                quickPager.setLayoutParams(layoutParams);
            }
        } else {
            // With the marker kept, the pager always takes the full numOnPage rows.
            if (showMore) {
                ViewGroup.LayoutParams layoutParams = quickPager.getLayoutParams();
                layoutParams.height = DimenUtils.dp2px(context, 90 * numOnPage);
                quickPager.setLayoutParams(layoutParams);
                pageSize = 5 * numOnPage;
            } else {
                // The marker is removed from boards itself, which is the same list the grid
                // adapters and click handlers read, before the row count is worked out from what
                // remains.
                boards.remove(boards.size() - 1);
                ViewGroup.LayoutParams layoutParams = quickPager.getLayoutParams();
                final int numPageLocal = boards.size() / 5 + (boards.size() % 5 > 0 ? 1 : 0);
                layoutParams.height = DimenUtils.dp2px(context, 90 * numPageLocal);
                quickPager.setLayoutParams(layoutParams);
                pageSize = 5 * numPageLocal;
            }
        }

        quickPager.clearOnPageChangeListeners();
        quickPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                quickIndicator.setCurrent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (swipeRefresh != null) {
                    if (atTop) {
                        swipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                    }
                }
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }
        });
        // Returning false passes every touch on to the pager and its grids.
        quickPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // With the marker present only one page is built. Otherwise the page count is
        // boards.size() divided by numOnPage × 5, rounded up; e.g. 25 boards with numOnPage 4 give
        // 20 per page and 2 pages.
        final int pageCount = showEmptyBoard ? 1 : boards.size() / (numOnPage * 5) + (boards.size() % (numOnPage * 5) > 0 ? 1 : 0);
        // Copied into a final local so the click listeners can read it.
        final boolean showMoreCopy = showMore;

        // Dots appear only when there is more than one page.
        if (pageCount > 1) {
            quickIndicator.setCount(pageCount);
            quickIndicator.setCurrent(0);
            quickIndicator.setVisibility(View.VISIBLE);
        } else {
            quickIndicator.setVisibility(View.GONE);
        }

        for (int i = 0; i < pageCount; i++) {
            final GridView gridView = new GridView(context);
            // Each grid's adapter receives the full board list together with its own page index
            // and pageSize.
            BoardGridAdapter gridAdapter = new BoardGridAdapter(context, boards, i, pageSize);
            gridAdapter.setShowMore(showMore);
            gridView.setAdapter(gridAdapter);
            gridView.setGravity(Gravity.CENTER);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            gridView.setNumColumns(5);
            gridView.setBackgroundColor(context.getResources().getColor(R.color.white));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            final int currentPage = i;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // When the more-cell is shown, the last cell of a page (position pageSize - 1)
                    // opens MoreBoardActivity with the full list instead of a board.
                    if (showMoreCopy) {
                        if (position == pageSize - 1) {
                            Intent intent = new Intent(context, MoreBoardActivity.class);
                            intent.putExtra("intent_key_board_list", boards);
                            context.startActivity(intent);
                            return;
                        }
                    }
                    // Grid positions count from 0 on each page, so the list index adds pageSize ×
                    // page; position 3 on page 1 with pageSize 20 is boards index 23.
                    Board board = boards.get(position + pageSize * currentPage);
                    BoardNavigator.navigateToBoard(context, board);
                }
            });
            gridViewList.add(gridView);
        }
        // The pager adapter was set before any grid was added, so it is notified once the list is
        // filled.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Both loaders and each tab fragment are refreshed together. The spinner is hidden after a
        // fixed 500 ms, not when the requests finish.
        loadBanners();
        loadBoards();

        for (Fragment fragment : fragments) {
            ((BoardFragment) fragment).refresh();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 500);
    }

    /**
     * Serves the fragments in list order. Only positions 0 to 2 have titles, and any other
     * position gets an empty string.
     */
    private static class BoardPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;
        private List<Fragment> fragments;

        public BoardPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String name = "";
            switch (position) {
                case 0:
                    name = context.getString(R.string.forum_concise_tab_new);
                    break;
                case 1:
                    name = context.getString(R.string.forum_concise_tab_recommend);
                    break;
                case 2:
                    name = context.getString(R.string.forum_concise_tab_fire);
                    break;
            }

            return name;
        }
    }
}
