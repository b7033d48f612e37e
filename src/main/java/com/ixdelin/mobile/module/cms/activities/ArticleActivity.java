package com.ixdelin.mobile.module.cms.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.pay.ArticlePayController;
import com.ixdelin.mobile.module.common.activities.CommonActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.util.ImageLoader;
import com.ixdelin.mobile.module.common.util.ToastUtils;

/**
 * An article's screen (extras id, and title, desc, imageUrl where the caller has them): it fetches the
 * article and shows it when ArticlePayController lets it; the controller's pay dialog shows it once paid,
 * and closes the screen when cancelled. Each type of article shows its body its own way.
 */
public abstract class ArticleActivity extends CommonActivity {
    private Cms cms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcms_activity_article);
        showHeader(getIntent().getStringExtra("title"), getIntent().getStringExtra("desc"), getIntent().getStringExtra("imageUrl"));
        final ArticlePayController payController = new ArticlePayController(this);
        payController.setCallback(new ArticlePayController.PayCallback() {
            @Override
            public void onPaid() {
                showBody(cms);
            }
        });
        ApiClient.getInstance().getCms(getIntent().getStringExtra("id"), new ApiCallbacks.ApiCallback<Cms>() {
            @Override
            public void onSuccess(Cms result) {
                cms = result;
                showHeader(result.getTitle(), result.getDescribe(), result.getImg());
                if (payController.openArticle(result)) {
                    showBody(result);
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils.showError(ArticleActivity.this, e);
            }
        });
    }

    private void showHeader(String title, String desc, String imageUrl) {
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(title);
        ((TextView) findViewById(R.id.tv_desc)).setText(desc);
        ImageLoader.with(this).load(imageUrl).into((ImageView) findViewById(R.id.article_cover));
    }

    protected abstract void showBody(Cms cms);
}
