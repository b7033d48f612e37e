package com.ixdelin.mobile.module.forum.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.home.ForumHomePresenter;
import com.ixdelin.mobile.module.forum.home.ForumHomeView;
import com.ixdelin.mobile.module.forum.home.ForumSignInHeader;

/**
 * The forum module's screen: the forum home in the configured style (integer mforum_home_style: 0 the
 * list, 1 the concise home), or the sign-in header when the forum asks to sign in first
 * (bool mforum_sign_in_first) and nobody is signed in.
 */
public class ForumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.mforum_sign_in_first) && AccountManager.getInstance().isNotLoggedIn(this)) {
            setContentView(R.layout.mforum_home_sign_in);
            new ForumSignInHeader(this, findViewById(R.id.forum_home)).init();
        } else if (getResources().getInteger(R.integer.mforum_home_style) == 1) {
            setContentView(R.layout.mforum_home_concise);
            new ForumHomeView(this, findViewById(R.id.forum_home), getSupportFragmentManager()).init();
        } else {
            setContentView(R.layout.mforum_home_list);
            new ForumHomePresenter(this, findViewById(R.id.forum_home)).init();
        }
    }
}
