/*
 * Lists the modules passed in the arguments Bundle. Tapping a module opens the activity it names,
 * or starts the login flow for the "account" module. onCreate records the first positions of the
 * im, support and member modules by their icon resource. Tapping the im or support module also
 * selects the matching AppSession tab and may hide the shared badge view. An UnreadBadge callback,
 * registered again on every resume, turns the adapter's unread marker on or off.
 */
package com.ixdelin.mobile.appmaker.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvomex.zxd.R;
import com.ixdelin.mobile.appmaker.adapters.ModuleListAdapter;
import com.ixdelin.mobile.module.common.AppSession;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.CustomModule;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.util.LoginRouter;
import com.ixdelin.mobile.module.common.util.MessageTimestamps;
import com.ixdelin.mobile.module.common.util.TextFallbacks;
import com.ixdelin.mobile.module.common.util.UnreadBadge;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreFragment extends Fragment {
    ListView listView;
    private Context activity;
    private ArrayList<Module> modules;
    private View rootView;
    /**
     * -1 means no such module is present, and each index holds only the first match.
     */
    private int imIndex = -1;
    private int supportIndex = -1;
    private int memberIndex = -1;
    ModuleListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // modules stays null if the Bundle has no "key" entry, and the index scan is then
            // skipped.
            modules = (ArrayList<Module>) mBundle.getSerializable("key");
            if (modules == null) {
                return;
            }
            for (int i = 0; i < modules.size(); i++) {
                // The else-if chain assigns at most one index per position, testing the im icon
                // first, then support, then member.
                if (imIndex == -1 && modules.get(i).getDrawableResID() == R.mipmap.btn_im_normal) {
                    imIndex = i;
                } else if (supportIndex == -1 && modules.get(i).getDrawableResID() == R.mipmap.btn_support_normal) {
                    supportIndex = i;
                } else if (memberIndex == -1 && modules.get(i).getDrawableResID() == R.mipmap.btn_member_normal) {
                    memberIndex = i;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_more, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View view) {
        // The unread callbacks check activity, which is set only once the view has been built.
        activity = getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextFallbacks.setToolbarTitleOrDefault(activity, toolbar, R.bool.hidden_nav_title_more, R.string.activity_main_tab_more, R.string.activity_main_nav_more);
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new ModuleListAdapter(activity, modules);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position i is used directly as the index into modules, so the adapter
                // must show the modules in the same order.
                String classFullName = modules.get(i).getActivityClassFullName();
                try {
                    // The "account" module goes through LoginRouter instead of starting its own
                    // activity class.
                    if (modules.get(i).getTag().equals("account")) {
                        LoginRouter.loginOrOneKey(activity);
                    } else {
                        Class<?> cls = Class.forName(classFullName);
                        Intent intent = new Intent(activity, cls);
                        // The casts pick the putExtra overload for the module's concrete type,
                        // always under the extra name "module". Any other module is sent as
                        // Serializable.
                        if (modules.get(i) instanceof CustomModule) {
                            intent.putExtra("module", (CustomModule) modules.get(i));
                        } else if (modules.get(i) instanceof CmsModule) {
                            intent.putExtra("module", (CmsModule) modules.get(i));
                        } else {
                            intent.putExtra("module", (Serializable) modules.get(i));
                        }
                        startActivity(intent);
                    }
                    // The tab handling runs after the activity or login has been started. It also
                    // runs for the account module if that module sits at one of these positions.
                    if (i == imIndex) {
                        AppSession.getInstance().selectImTab();
                        // With no support or member module, the badge is hidden outright.
                        // Otherwise it is hidden only when neither the support timestamp nor the
                        // voucher timestamp is recent.
                        if (supportIndex == -1 && memberIndex == -1) {
                            AppSession.getInstance().getBadgeView().setVisibility(View.GONE);
                        } else {
                            if (!MessageTimestamps.isSupportRecentTs(activity) &&
                                    !MessageTimestamps.isVoucherRecentTs(activity)) {
                                AppSession.getInstance().getBadgeView().setVisibility(View.GONE);
                            }
                        }
                    } else if (i == supportIndex) {
                        AppSession.getInstance().selectSupportTab();
                        // The same rule applies for support: the badge is hidden when there is no
                        // im or member module, or when neither the general timestamp nor the
                        // voucher timestamp is recent.
                        if (imIndex == -1 && memberIndex == -1) {
                            AppSession.getInstance().getBadgeView().setVisibility(View.GONE);
                        } else {
                            if (!MessageTimestamps.isRecentTs(activity) &&
                                    !MessageTimestamps.isVoucherRecentTs(activity)) {
                                AppSession.getInstance().getBadgeView().setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        observeAdapterVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering again on each resume makes this fragment's callback the one set most
        // recently when it returns to view.
        observeAdapterVisibility();
    }

    private void observeAdapterVisibility() {
        UnreadBadge.setCallback(new UnreadBadge.UnreadCallback() {
            @Override
            public void onHasUnread() {
                // These checks keep the callbacks from touching the adapter before the view and
                // adapter exist.
                if (activity != null && listView != null && adapter != null) {
                    adapter.setUnreadVisible(true);
                }
            }

            @Override
            public void onNoUnread() {
                if (activity != null && listView != null && adapter != null) {
                    adapter.setUnreadVisible(false);
                }
            }
        });
    }
}
