/*
 * Shows the first page of a CMS module's articles and hands a tapped one to ArticlePayController.
 * onCreate reads the CmsModule from the intent and sets the title. It then points the controller's
 * onPaid back at loadArticles and attaches the adapter before the first load. loadArticles
 * replaces the shared articles list with the server's page and tells the adapter, which reads
 * titles and descriptions from that same list. A row's click looks up its article by the holder's
 * position at click time, so it follows the list as reloads replace it.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.api.CmsApi;
import com.ixdelin.mobile.module.cms.pay.ArticlePayController;
import com.ixdelin.mobile.module.common.activities.CommonActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The CMS module's screen (extra "module", its CmsModule): the articles of its category. A tapped
 * article opens through ArticlePayController, which first asks to sign in or to pay where it must.
 */
public class ArticleListActivity extends CommonActivity {
    /**
     * Each load asks for skip 0 and this limit, so the list asks for at most the first 20 articles
     * of the category.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Shared by the loader, the adapter and each row's click. It is only ever emptied and refilled
     * whole in onSuccess, never appended to.
     */
    private final List<Cms> articles = new ArrayList<Cms>();
    private final ArticleAdapter adapter = new ArticleAdapter();
    private ArticlePayController payController;
    private CmsModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcms_activity_article_list);
        // The extra must be a CmsModule. It is used at once for the title and again for the
        // category id on every load.
        module = (CmsModule) getIntent().getSerializableExtra("module");
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(module.getTitle());
        payController = new ArticlePayController(this);
        // a paid article's new expiry is the server's: load the list again
        payController.setCallback(new ArticlePayController.PayCallback() {
            @Override
            public void onPaid() {
                loadArticles();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        loadArticles();
    }

    private void loadArticles() {
        // The module's category id goes out as the model parameter, with skip 0 and limit
        // PAGE_SIZE.
        CmsApi.getInstance().getArticles(module.getCategoryId(), 0, PAGE_SIZE, new ApiCallbacks.ApiCallback<MaxResponse<Cms>>() {
            @Override
            public void onSuccess(MaxResponse<Cms> result) {
                // Clearing before adding makes the reload after a payment replace the rows rather
                // than repeat them. notifyDataSetChanged then rebinds every row.
                articles.clear();
                articles.addAll(result.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable e) {
                // On failure the rows already shown stay as they were, and only a toast reports
                // the error.
                ToastUtils.showError(ArticleListActivity.this, e);
            }
        });
    }

    private class ArticleAdapter extends RecyclerView.Adapter<ArticleHolder> {
        @Override
        public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArticleHolder(LayoutInflater.from(ArticleListActivity.this).inflate(R.layout.mcms_item_article, parent, false));
        }

        @Override
        public void onBindViewHolder(ArticleHolder holder, int position) {
            holder.titleView.setText(articles.get(position).getTitle());
            holder.descView.setText(articles.get(position).getDescribe());
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    }

    private class ArticleHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView descView;

        ArticleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read when the click happens, not when the row was
                    // bound, so a recycled holder opens the article it now shows.
                    payController.openArticle(articles.get(getAdapterPosition()));
                }
            });
        }
    }
}
