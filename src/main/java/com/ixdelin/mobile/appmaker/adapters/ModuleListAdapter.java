/*
 * An adapter for the "More" list that inflates or reuses an item_module row, fills in the module's
 * icon and title, and shows the unread dot only on the IM and support rows. The dot is switched
 * for all of them together by setUnreadVisible, which redraws the list.
 */
package com.ixdelin.mobile.appmaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.zxd.R;
import com.ixdelin.mobile.module.common.models.Module;

import java.util.List;

/**
 * The modules of "More": icon and title; the IM and support rows carry the unread dot when there is
 * something unread.
 */
public class ModuleListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Module> modules;
    /**
     * One flag for the whole list; getView combines it with each row's module.
     */
    private boolean unreadVisible;

    public ModuleListAdapter(Context context, List<Module> modules) {
        this.context = context;
        this.modules = modules;
    }

    public void setUnreadVisible(boolean unreadVisible) {
        this.unreadVisible = unreadVisible;
        // Redraws the visible rows so the dot appears or disappears at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty list rather than an exception.
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Module getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled completely, including the dot's visibility, so it never keeps
        // another module's state.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_module, parent, false);
        Module module = modules.get(position);
        ((ImageView) view.findViewById(R.id.module_icon)).setImageResource(module.getDrawableResID());
        ((TextView) view.findViewById(R.id.module_title)).setText(module.getTitle());
        // The IM and support rows are recognized by their icon resource, so giving either module
        // another icon drops its dot.
        boolean messages = module.getDrawableResID() == R.mipmap.btn_im_normal
                || module.getDrawableResID() == R.mipmap.btn_support_normal;
        view.findViewById(R.id.module_unread).setVisibility(unreadVisible && messages ? View.VISIBLE : View.GONE);
        return view;
    }
}
