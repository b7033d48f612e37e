/*
 * Shows a paged two-column grid of products, fetched from the API as popular or new products
 * depending on the type argument. autoRefresh starts again from skip 0 and replaces the list.
 * loadMore appends the next page and is triggered by a ScrollToBottomEvent whose fragment index
 * matches type. The loading flag allows one request at a time, endReached stops paging once the
 * list holds the server's count, and both API callbacks clear loading and hide the progress
 * dialog. The adapter class is loaded by reflection and given this fragment's products list.
 */
package com.ixdelin.mobile.appmaker.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvomex.zxd.R;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.util.DimenUtils;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ScrollToBottomEvent;
import com.ixdelin.mobile.module.common.widget.dialog.CustomDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LevelBenefitFragment extends BaseFragment {

    private Context context;
    private View rootView;
    private int type;
    private List<Product> products = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Offset for the next page request. autoRefresh resets it to 0, and each successful response
     * sets it to the number of loaded products.
     */
    protected int skip;
    /**
     * Page size. It stays 0 until setPageSize is called, and fetchData sends no request while it
     * is not positive.
     */
    private int limit;
    private boolean useBusiness;
    /**
     * True while a refresh request is pending, so the next successful response clears the list
     * before appending.
     */
    protected boolean refreshing = false;
    private boolean loading;
    /**
     * Set once the loaded list is at least as long as the server's count. loadMore then does
     * nothing until autoRefresh clears it.
     */
    private volatile boolean endReached;
    private int total;
    private CustomDialog progressDialog;

    /**
     * Creates the dialog on first use and reuses it afterwards. Nothing is shown while the
     * fragment is detached, because context is null then.
     */
    public void showProgressDialog() {
        if (progressDialog == null && context != null) {
            progressDialog = new CustomDialog.Builder(context).setContentView(R.layout.mcommon_dialog_progress_new).create();
            progressDialog.show();
        } else {
            if (context != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && context != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * type is stored in the arguments Bundle, where onAttach reads it back. In fetchData, 0
     * selects popular products and 1 selects new products.
     */
    public static LevelBenefitFragment newInstance(int type) {
        LevelBenefitFragment f = new LevelBenefitFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Paired with the unregister call in onDetach, so scroll events are received only while
        // the fragment is attached.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            this.type = getArguments().getInt("type", 0);
        }
        // Chooses the adapter family for initView: the business adapter when the business integer
        // resource lies in 0..999, the other adapter otherwise.
        useBusiness = getResources().getInteger(R.integer.business) < 1000 &&
                getResources().getInteger(R.integer.business) >= 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initView runs once per fragment instance even
        // when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mcommon_item_level_benefit_product, container, false);
            initView(rootView);
        }
        return rootView;
    }

    public void setPageSize(int pageSize) {
        this.limit = pageSize;
    }

    /**
     * Ignores the call while a request is in flight. Otherwise it restarts paging from offset 0,
     * so the response replaces the list.
     */
    public void autoRefresh() {
        if (loading) {
            return;
        }
        loading = true;
        refreshing = true;
        endReached = false;
        skip = 0;
        ToastUtils.debug("autoRefresh-->type-->" + type + "   mSkip-->" + skip);
        fetchData();
    }

    /**
     * skip keeps its value from the last response, so this request continues after the products
     * already loaded.
     */
    public void loadMore() {
        if (endReached) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        refreshing = false;
        fetchData();
    }


    public void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_level_benefit_product);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 1dp gap to the right of and below each item to separate the grid cells.
                outRect.left = 0;
                outRect.bottom = DimenUtils.dp2px(context, 1);
                outRect.top = 0;
                outRect.right = DimenUtils.dp2px(context, 1);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        layoutManager.canScrollVertically();
        // With nested scrolling off, next pages are requested through ScrollToBottomEvent, not
        // through a scroll listener on this list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        // Each adapter is loaded by name and needs a public (List, Context) constructor. If
        // loading fails, the exception is printed and adapter stays null, which onProductsLoaded
        // checks for.
        try {
            if (useBusiness) {
                adapter = (RecyclerView.Adapter) Class.forName("com.ixdelin.mobile.module.business.models.LevelBenefitBBCProductAdapter")
                        .getConstructor(List.class, Context.class).newInstance(products, context);
                recyclerView.setAdapter(adapter);
            } else {
                adapter = (RecyclerView.Adapter) Class.forName("com.ixdelin.mobile.module.product.models.LevelBenefitB2CProductAdapter")
                        .getConstructor(List.class, Context.class).newInstance(products, context);
                recyclerView.setAdapter(adapter);
            }
        } catch (IllegalAccessException | java.lang.InstantiationException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void fetchData() {
        ToastUtils.debug("fetchData-->type-->" + type);
        showProgressDialog();
        // No request is made unless setPageSize gave a positive size. Type 0 fetches popular
        // products, 1 fetches new ones, and any other type fetches nothing.
        if (limit > 0) {
            switch (type) {
                case 0:
                    fetchPopularProducts();
                    break;
                case 1:
                    fetchNewProducts();
                    break;
            }
        }
    }

    private void fetchPopularProducts() {
        ApiClient.getInstance().getPopularProducts(skip, limit, new ApiCallbacks.ApiCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> productMaxResponse) {
                onProductsLoaded(productMaxResponse);
            }

            @Override
            public void onFailure(Throwable e) {
                // A failure keeps the current list. The empty view appears only if nothing has
                // been loaded yet.
                loading = false;
                dismissProgressDialog();
                if (products.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void fetchNewProducts() {
        ApiClient.getInstance().getNewProducts(skip, limit, new ApiCallbacks.ApiCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> productMaxResponse) {
                onProductsLoaded(productMaxResponse);
            }

            @Override
            public void onFailure(Throwable e) {
                loading = false;
                dismissProgressDialog();
                if (products.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * loading is cleared first so that another page can be requested, even when the response has
     * no results.
     */
    private void onProductsLoaded(MaxResponse<Product> productMaxResponse) {
        loading = false;
        dismissProgressDialog();
        // A null response or null results leave the list, skip and endReached unchanged.
        if (productMaxResponse != null && productMaxResponse.getResults() != null) {
            total = productMaxResponse.getCount();
            // A refresh replaces the list. For example, with 20 products shown and a refresh
            // returning 10, the list ends with 10 and skip becomes 10.
            if (refreshing) {
                if (products.size() > 0) {
                    products.clear();
                }

                refreshing = false;
            }

            products.addAll(productMaxResponse.getResults());
            skip = products.size();

            if (products.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            // Example: with count 25 and page size 10, the third page brings products to 25, so
            // endReached is set and loadMore stops. A count of 0 sets it at once.
            if ((products.size()) >= productMaxResponse.getCount()) {
                endReached = true;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollToBottomEvent(ScrollToBottomEvent event) {
        // Every registered instance receives the event, but only the one whose type equals the
        // event's current fragment index loads more.
        if (type == event.getCurrentFragment()) {
            loadMore();
            ToastUtils.debug("onScrollToBottomEvent--->onScrollToBottom");
        }
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        // Dropping the context makes the dialog helpers do nothing after detach.
        if (context != null) {
            context = null;
        }
        super.onDetach();
    }
}
