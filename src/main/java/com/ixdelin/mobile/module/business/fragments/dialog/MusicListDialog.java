/*
 * Shows a bottom-sheet chapter list drawn over the hosting activity's content view, with no
 * separate Dialog window. The constructor inflates a full-screen overlay and prepares the slide
 * animations, the chainable setters supply the product and the starting offset, and show()
 * attaches the overlay and loads the first chunk. Pull-down loads earlier chapters and prepends
 * them, and pull-up loads later ones and appends them. Both go through loadChapters and
 * bindChapters, which share the chapters list with the adapter. Picking a chapter notifies the
 * listener and calls dismiss(), whose exit animation ends by detaching the overlay.
 */
package com.ixdelin.mobile.module.business.fragments.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.utils.PickerViewAnimateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.knowledge.MusicListAdapter;
import com.ixdelin.mobile.module.business.api.ApiManager;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.business.models.ProductChapters;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MusicListDialog implements View.OnClickListener {
    private Context context;
    private ViewGroup contentView, dialogView, contentContainer;
    private boolean showing, dismissing;
    private Animation enterAnimation, exitAnimation;
    private RecyclerView recyclerView;
    private MusicListAdapter chapterAdapter;
    private List<Chapter> chapters = new ArrayList<>();
    private String productId, customAttrIds;
    private boolean refreshing = false;
    /**
     * offset is the server index of the first chapter held in chapters, and is -1 until it is set
     * or loaded. previousOffset keeps the offset from before a pull-down that reached index 0, so
     * bindChapters can trim the overlap. totalCount is the count from the latest reply.
     */
    private int offset = -1, previousOffset = -1, totalCount;
    private TextView emptyView;
    private boolean haveBought;
    private SmartRefreshLayout refreshLayout;
    private OnChapterSelectedListener chapterListener;
    /**
     * Fills the overlay in both directions and is pinned to the bottom edge.
     */
    private final FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(-1, -1, Gravity.BOTTOM);
    private ImageView dismissButton;

    /**
     * The context must be an Activity, because initViews casts it to reach the window. Views and
     * animations are built here, so setTopSideTouchEnabled and findChildView can be used straight
     * after construction.
     */
    public MusicListDialog(Context context) {
        this.context = context;
        initViews();
        initAnimations();
    }

    /**
     * This is the start index for the first load made by show(), so call it before show().
     */
    public MusicListDialog setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * The value reaches the adapter only when bindChapters first creates it, so set it before the
     * first reply arrives.
     */
    public MusicListDialog setCustomAttrIds(String customAttrIds) {
        this.customAttrIds = customAttrIds;
        return this;
    }

    public MusicListDialog setChapterListener(OnChapterSelectedListener chapterListener) {
        this.chapterListener = chapterListener;
        return this;
    }

    public MusicListDialog setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The overlay is added to the activity's android.R.id.content frame, so it draws over the
        // current screen.
        contentView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        dialogView = (ViewGroup) inflater.inflate(R.layout.mbusiness_dialog_music_list_base_container, contentView, false);
        dialogView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        contentContainer = (ViewGroup) dialogView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(contentLayoutParams);

        LayoutInflater.from(context).inflate(R.layout.mbusiness_fragment_music_list, contentContainer);
        dismissButton = (ImageView) findChildView(R.id.iv_btn_dismiss);
        dismissButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findChildView(R.id.recycler_music);

        refreshLayout = (SmartRefreshLayout) findChildView(R.id.srl_dialog_music_list);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // This asks for the chunk right after the last chapter held. Example: offset 20
                // with 15 chapters held and totalCount 60 loads from 35. With 40 held, 60 >= 60,
                // so the footer switches to no more data instead.
                if ((offset + chapters.size()) >= totalCount) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishRefresh();
                    return;
                }
                // Clearing the flag makes onSuccess append the result rather than prepend it.
                refreshing = false;
                loadChapters(offset + chapters.size());
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // pull down loads the page before the current offset
                if (offset <= 0) {
                    // The list already starts at the first chapter, so pull-down is switched off
                    // and the spinner is closed.
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.finishRefresh(true);
                    return;
                }
                // The offset steps back by 20. Example: 45 moves to 25 and loads from there. 12
                // moves to 0 and records 12 in previousOffset, so bindChapters keeps only the
                // first 12 results and drops the ones already shown.
                if (offset - 20 <= 0) {
                    previousOffset = offset;
                    offset = 0;
                } else {
                    offset = offset - 20;
                }
                // Marks the request as a pull-down so that onSuccess prepends the result.
                refreshing = true;
                loadChapters(offset);
            }
        });

        emptyView = (TextView) findChildView(R.id.empty);
    }

    private void loadChapters(int offset) {
        ApiManager.getInstance()
                .getProductChapters(productId, offset, new ApiCallbacks.ApiCallback<ProductChapters>() {
                    @Override
                    public void onSuccess(ProductChapters productChapters) {
                        // haveBought is read from every reply, but the adapter receives it only
                        // when bindChapters creates it.
                        haveBought = productChapters.isHaveBuy();
                        if (refreshing) {
                            refreshing = false;
                            refreshLayout.finishRefresh(true);
                            // Binding is skipped once removeDialog has cleared context, so a reply
                            // that arrives after dismissal leaves the views alone.
                            if (productChapters != null && context != null) {
                                bindChapters(productChapters, true);
                            }
                        } else {
                            refreshLayout.finishLoadMore(true);
                            if (productChapters != null && context != null) {
                                bindChapters(productChapters, false);
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        // Both spinners are closed because the failed request may have been either
                        // kind. Binding null shows the empty view only when no chapters are held
                        // yet.
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);
                        bindChapters(null, false);
                        ToastUtils.log(throwable.toString());
                        ToastUtils.showToast(context, throwable.toString());
                    }
                });
    }

    /**
     * up is true for a pull-down reply, which is prepended, and false appends. The adapter is
     * created on the first reply and wraps this same chapters list, so edits made here appear
     * after notifyDataSetChanged.
     */
    private void bindChapters(ProductChapters productChapters, boolean up) {
        if (chapterAdapter == null) {
            chapterAdapter = new MusicListAdapter(R.layout.mbusiness_item_product_chapter_inner_item, chapters, productId);
            chapterAdapter.setHaveBought(haveBought);
            chapterAdapter.setCustomAttrIds(customAttrIds);
            chapterAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Tapping a chapter row hands the chapter at that position to the listener and
                    // then closes the sheet.
                    if (view.getId() == R.id.layout_chapter_inner_item) {
                        if (null != chapterListener) {
                            chapterListener.onChapterSelected(chapters.get(position));
                        }
                        dismiss();
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(chapterAdapter);
        }

        // The list stays visible when this reply has results or chapters are already held.
        // Otherwise the empty view is shown and further loading is marked as finished.
        if (productChapters != null && productChapters.getResults() != null && !productChapters.getResults().isEmpty() || chapters.size() != 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (productChapters != null && productChapters.getResults() != null) {
                totalCount = productChapters.getCount();
                if(up) {
                    // drop the chapters that are already shown from the previous page
                    if(previousOffset >= 0) {
                        int size = productChapters.getResults().size();
                        if(size > previousOffset) {
                            // Clearing the subList view removes those entries from the results
                            // list itself, leaving only the first previousOffset items.
                            List sub = productChapters.getResults().subList(previousOffset, size);
                            sub.clear();
                        }
                    }
                    chapters.addAll(0, productChapters.getResults());
                    if(offset < 0) {
                        offset = 0;
                    }
                } else {
                    chapters.addAll(productChapters.getResults());
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            refreshLayout.setNoMoreData(true);
            refreshLayout.finishRefresh();
        }
        chapterAdapter.notifyDataSetChanged();
    }

    /**
     * initAnimations calls this once, and the slide-in is loaded from the module's own animation
     * resource.
     */
    public Animation createEnterAnimation() {
        PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true);
        return AnimationUtils.loadAnimation(context, R.anim.dialog_from_bottom_anim_in);
    }

    public Animation createExitAnimation() {
        PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false);
        return AnimationUtils.loadAnimation(context, R.anim.dialog_from_bottom_anim_out);
    }

    /**
     * Attaches the overlay, slides the content container in and starts the first load at the
     * current offset.
     */
    private void showDialogView(View view) {
        contentView.addView(view);
        contentContainer.startAnimation(enterAnimation);
        loadChapters(offset);
    }

    public void show() {
        // Prevents adding the overlay twice, which ViewGroup.addView rejects for a view that
        // already has a parent.
        if (isShowing()) return;
        showing = true;
        showDialogView(dialogView);
    }

    protected void initAnimations() {
        enterAnimation = createEnterAnimation();
        exitAnimation = createExitAnimation();
    }

    public boolean isShowing() {
        // True while the overlay is attached or once show() has run, until removeDialog resets the
        // flag.
        return dialogView.getParent() != null || showing;
    }

    public void removeDialog() {
        contentView.removeView(dialogView);
        showing = false;
        dismissing = false;
        // Dropping the context makes any late loadChapters reply skip binding.
        if (context != null)
            context = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_btn_dismiss) {
            dismiss();
        }
    }

    public void dismiss() {
        // A second call while the exit animation is running is ignored, so the animation is not
        // restarted.
        if (dismissing) {
            return;
        }

        dismissing = true;
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so the overlay is detached on a later pass of the UI loop,
                // outside the animation callback.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        contentContainer.startAnimation(exitAnimation);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            // Returning false leaves the touch unconsumed, so other handlers still receive it.
            return false;
        }
    };

    /**
     * When enabled is true, a touch on the area above the sheet closes the dialog. When false, the
     * handler is removed.
     */
    public MusicListDialog setTopSideTouchEnabled(boolean enabled) {
        View view = findChildView(R.id.top_side);
        if (enabled) {
            view.setOnTouchListener(touchListener);
        } else {
            view.setOnTouchListener(null);
        }
        return this;
    }

    /**
     * Searches only inside the content container, which holds the inflated music list layout.
     */
    public View findChildView(int id) {
        return contentContainer.findViewById(id);
    }

    public static interface OnChapterSelectedListener {
        void onChapterSelected(Chapter chapter);
    }
}
