/*
 * Wires up the forum header shown to a signed-out user: the toolbar title, a search button, and a
 * sign-in button that hands off to LoginRouter. The constructor only stores the context and root
 * view, so init() must be called before any of this is active.
 */
package com.ixdelin.mobile.module.forum.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util.LoginRouter;
import com.ixdelin.mobile.module.common.util.TextFallbacks;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.SearchActivity;

public class ForumSignInHeader {
    private Context context;
    private View view;

    public ForumSignInHeader(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public void init() {
        setupToolbar(view);
        view.findViewById(R.id.do_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginRouter.loginOrFallback(context);
            }
        });
    }

    /**
     * Sets the same title and search button as ForumHomeView, but with no action bar or back
     * arrow.
     */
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
    }
}
