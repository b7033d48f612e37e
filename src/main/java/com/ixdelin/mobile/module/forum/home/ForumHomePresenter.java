/*
 * Drives the forum home screen: a RecyclerView shows up to five banners and a paged list of boards
 * from ForumApi, while a pull-to-refresh spinner and an empty view follow the loads. The
 * constructor only stores the context and root view. init() must run next to bind the views, build
 * the adapter over the shared lists, start the first loads and attach the scroll listener.
 * onRefresh resets paging and reloads both lists, and loadingMore tells a board response whether
 * to append or replace.
 */
package com.ixdelin.mobile.module.forum.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util.DimenUtils;
import com.ixdelin.mobile.module.common.util.TextFallbacks;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.ForumActivity;
import com.ixdelin.mobile.module.forum.activities.SearchActivity;
import com.ixdelin.mobile.module.forum.adapter.BoardListAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.models.Banner;
import com.ixdelin.mobile.module.forum.models.BannerResponse;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.widget.SpacingItemDecoration;

import java.util.ArrayList;

public class ForumHomePresenter implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private Context context;
    private Handler handler;
    private View emptyView;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BoardListAdapter adapter;

    private ArrayList<Banner> banners;
    private ArrayList<Board> boards;

    private int totalCount;
    private int offset;
    /**
     * loadingMore is true while a scroll-triggered page load is in flight, which blocks a second
     * trigger and makes the response append instead of replace. bottomToastShown limits the
     * end-of-list toast to once per refresh.
     */
    private boolean loadingMore;
    private boolean bottomToastShown;

    /**
     * init posts this with a delay and both board callbacks remove it, so the spinner appears only
     * if the first board load has not finished within 100 ms.
     */
    private Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };

    public ForumHomePresenter(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public void init() {
        handler = new Handler();
        offset = 0;
        totalCount = 0;
        loadingMore = false;
        bottomToastShown = false;
        setupToolbar(rootView);
        emptyView = rootView.findViewById(R.id.empty);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycle_view);

        // 加载数据
        if (banners == null) {
            banners = new ArrayList<>();
            boards = new ArrayList<>();
            handler.postDelayed(showRefreshRunnable, 100);
        }
        // The adapter must exist before the loads start, because their callbacks call
        // notifyDataSetChanged on it. It holds the same list instances that those callbacks clear
        // and refill.
        adapter = new BoardListAdapter(context, banners, boards);
        if (banners.isEmpty()) {
            loadBanners();
        }

        if (boards.isEmpty()) {
            loadBoards();
        }

        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DimenUtils.dp2px(context, 12)));

        // 监听滑动
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count, and none while a page load is pending. The last
                // item is on screen when the first visible position plus the visible child count
                // reaches the item count: with 20 items, first visible 15 and 5 children, 15 + 5
                // >= 20 triggers. If the server total is 1500 and 1000 boards are held, the next
                // request starts at offset 1000.
                if (dy > 0 && !loadingMore) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        if (totalCount > boards.size()) {
                            loadingMore = true;
                            refreshLayout.setRefreshing(true);
                            loadBoards();
                        } else { //提示无更多数据
                            if (!bottomToastShown) {
                                bottomToastShown = true;
                                ToastUtils.showToast(context, R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }
        });
    }

    private void setupToolbar(View rootView) {
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        TextView title = (TextView)toolbar.findViewById(R.id.title);
        TextFallbacks.setTextOrDefault(context,
            title,
            R.bool.hidden_nav_title_forum,
            R.string.activity_main_tab_forum,
            R.string.activity_main_nav_forum);

        toolbar.findViewById(R.id.search).setOnClickListener(v -> {
            context.startActivity(new Intent(context, SearchActivity.class));
        });

        // Posting defers the action bar setup until after setupToolbar returns, on the looper of
        // the thread that called init. It applies only when the context is a ForumActivity, whose
        // up button then finishes that activity.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof ForumActivity) {
                    final ForumActivity activity = ((ForumActivity) context);
                    activity.setSupportActionBar(toolbar);
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    toolbar.setNavigationOnClickListener(
                        new View.OnClickListener() {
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
                ArrayList<Banner> banners = bannerResponse.convertToBannerList();
                ToastUtils.debug("fetchBannerData banners: " +banners);
                // An empty banner result leaves the current banners in place. Otherwise they are
                // replaced by at most the first five, so eight fetched banners keep positions 0 to
                // 4.
                if (banners.size() > 0) {
                    ForumHomePresenter.this.banners.clear();
                    if (banners.size() >= 5) {
                        ForumHomePresenter.this.banners.addAll(banners.subList(0, 5));
                    } else {
                        ForumHomePresenter.this.banners.addAll(banners);
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            // A failed banner load leaves the banners and the spinner untouched; only the board
            // callbacks stop the spinner.
            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    private void loadBoards() {
        ForumApi.getInstance().getBoards(null, offset, 1000, "", new ApiCallbacks.ApiCallback<MaxResponse<Board>>() {
            @Override
            public void onSuccess(MaxResponse<Board> response) {

                // totalCount comes only from the first response after a reset, so later pages
                // cannot change it until onRefresh sets it back to 0.
                if (totalCount == 0) {
                    totalCount = response.getCount();
                }

                if (response.getResults() != null && response.getResults().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    // A refresh or first load replaces the list, while a scroll-triggered load
                    // appends. An empty result changes neither, so after a refresh the old boards
                    // remain.
                    if (!loadingMore) {
                        boards.clear();
                    } else {
                        loadingMore = false;
                    }
                    boards.addAll(response.getResults());
                    offset = boards.size();

                    adapter.notifyDataSetChanged();
                }
                loadingMore = false;
                // Removing the pending runnable keeps a delayed setRefreshing(true) from turning
                // the spinner back on after this load has ended. The empty view then follows
                // whether any boards are held.
                handler.removeCallbacks(showRefreshRunnable);
                refreshLayout.setRefreshing(false);
                if (boards.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure the loaded boards and offset are kept and only the flags, spinner and
                // empty view are reset, so a later scroll retries the same offset.
                loadingMore = false;
                handler.removeCallbacks(showRefreshRunnable);
                refreshLayout.setRefreshing(false);
                if (boards.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing totalCount lets the next board response supply a fresh total. Clearing
        // loadingMore makes that response replace the list rather than append to it.
        offset = 0;
        totalCount = 0;
        loadingMore = false;
        bottomToastShown = false;
        loadBanners();
        loadBoards();
    }
}
