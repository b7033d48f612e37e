/*
 * Builds the launcher's bottom tabs from the module list: the first tab_module_count modules get a
 * tab each, and a "More" tab holds the rest. Choosing a tab runs show, which hides every
 * "tab"-tagged fragment and then shows or first adds that tab's fragment. As AppSession's host it
 * hands over tab selection, the unread badge view and login events. While resumed it counts
 * analytics, takes in-app marketing messages and refreshes the badge; onPause undoes the first two
 * in reverse order, and onDestroy detaches the session.
 */
package com.ixdelin.mobile.appmaker.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalvomex.MLMarketing;
import com.dalvomex.zxd.R;
import com.ixdelin.mobile.appmaker.fragments.MoreFragment;
import com.ixdelin.mobile.module.common.AppSession;
import com.ixdelin.mobile.module.common.analytics.UmengAnalytics;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.util.ModuleLookup;
import com.ixdelin.mobile.module.common.util.UnreadBadge;
import com.ixdelin.mobile.module.common.util.VoucherPopup;

import java.util.ArrayList;

/**
 * The launcher: the first modules of the module list (res/values/modules.xml) as tabs, the rest in
 * "More". It is the app's session host, shows the home voucher popup, and shows in-app messages while
 * it is in front.
 */
public class MainActivity extends AppCompatActivity implements AppSession.Host {
    /**
     * Tag of the "More" tab; module tabs carry their Module as the tag, so show and selectTab tell
     * them apart by tag type.
     */
    private static final String MORE = "more";

    private ArrayList<Module> modules;
    private TabLayout tabs;
    private View badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = (TabLayout) findViewById(R.id.main_tabs);
        badge = findViewById(R.id.main_badge);
        modules = ModuleLookup.loadModules(this);
        // With 8 modules and tab_module_count 4, tabs 0–3 are modules and the "More" tab at
        // position 4 holds modules 4–7; with 3 modules only 3 tabs appear and there is no "More"
        // tab.
        int tabCount = Math.min(getResources().getInteger(R.integer.tab_module_count), modules.size());
        for (int i = 0; i < tabCount; i++) {
            Module module = modules.get(i);
            tabs.addTab(tabs.newTab().setText(module.getTitle()).setIcon(module.getDrawableResID()).setTag(module), false);
        }
        if (modules.size() > tabCount) {
            // The "More" tab's position always equals tabCount, which is where show cuts the
            // module list.
            tabs.addTab(tabs.newTab().setText(R.string.activity_main_tab_more).setIcon(R.mipmap.btn_more_normal).setTag(MORE), false);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Selecting the first tab fires onTabSelected, which builds and shows its fragment; this
        // must follow addOnTabSelectedListener, or nothing would be shown.
        tabs.getTabAt(0).select();
        // From here AppSession can call back into this activity, for example onLogin or
        // selectImTab, until onDestroy detaches it.
        AppSession.getInstance().attach(this);
        new VoucherPopup(this).showIfNeeded();
    }

    // each tab's screen is made once, then shown and hidden
    private void show(TabLayout.Tab tab) {
        // Hiding and showing happen in one transaction, so the old tab disappears and the new one
        // appears together.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only fragments tagged "tab…" are hidden; other fragments in the manager are left alone,
        // and null entries in getFragments are skipped.
        for (Fragment shown : getSupportFragmentManager().getFragments()) {
            if (shown != null && shown.getTag() != null && shown.getTag().startsWith("tab")) {
                transaction.hide(shown);
            }
        }
        // The tag comes from the tab position, so a tab's fragment is found again on later
        // selections and kept with its state.
        String name = "tab" + tab.getPosition();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
        if (fragment != null) {
            transaction.show(fragment);
        } else if (MORE.equals(tab.getTag())) {
            fragment = new MoreFragment();
            Bundle args = new Bundle();
            // The "More" list is the part of the module list from the More tab's position to the
            // end; it is copied into an ArrayList so the bundle can serialize it.
            args.putSerializable("key", new ArrayList<Module>(modules.subList(tab.getPosition(), modules.size())));
            fragment.setArguments(args);
            transaction.add(R.id.main_container, fragment, name);
        } else {
            // A module tab's screen is the fragment class named by the module.
            fragment = Fragment.instantiate(this, ((Module) tab.getTag()).getActivityClassFullName());
            transaction.add(R.id.main_container, fragment, name);
        }
        // commitNow applies the change at once, so the next show call finds this fragment by its
        // tag.
        transaction.commitNow();
    }

    /**
     * Only tabs that carry a Module are checked, so a module listed under "More" cannot be
     * selected this way, and an unknown tag does nothing.
     */
    private void selectTab(String moduleTag) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            Object tag = tabs.getTabAt(i).getTag();
            if (tag instanceof Module && moduleTag.equals(((Module) tag).getTag())) {
                tabs.getTabAt(i).select();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengAnalytics.onResume(this);
        // In-app messages are shown on this activity only while it is resumed; onPause clears it.
        MLMarketing.setInAppMessageDisplayActivity(this);
        // The badge is shown only when UnreadBadge.refresh reports something unread, and it is
        // checked again on every resume.
        badge.setVisibility(UnreadBadge.refresh(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        MLMarketing.clearInAppMessageDisplayActivity();
        UmengAnalytics.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops the session from calling back into a destroyed activity.
        AppSession.getInstance().detach(this);
        super.onDestroy();
    }

    @Override
    public void selectImTab() {
        selectTab("im");
    }

    @Override
    public void selectSupportTab() {
        selectTab("support");
    }

    @Override
    public View getBadgeView() {
        // The session gets the badge view itself, so it can change its visibility outside
        // onResume.
        return badge;
    }

    // what a user sees changes with who they are: the vouchers popup is theirs now
    @Override
    public void onLogin() {
        new VoucherPopup(this).showIfNeeded();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
