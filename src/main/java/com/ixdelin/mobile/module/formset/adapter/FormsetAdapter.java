/*
 * Lists form submissions in a RecyclerView. Each row shows its reformatted creation time, its
 * title with an optional score, and a status text chosen from the status code. Tapping a row opens
 * WebViewActivity on a member form page. That URL is built from the base URL, the item's object
 * id, the user id read when the adapter was created, and the token read at tap time.
 */
package com.ixdelin.mobile.module.formset.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.util.DateFormatConverter;
import com.ixdelin.mobile.module.common.util.ShareHelper;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.formset.R;
import com.ixdelin.mobile.module.formset.models.FormsetInfo;

import java.util.List;

public class FormsetAdapter extends RecyclerView.Adapter<FormsetAdapter.FormsetViewHolder> {

    private Context context;
    private List<FormsetInfo> items;
    /**
     * Read once in the constructor, so a later login or logout is not seen by this adapter
     * instance.
     */
    private String userId;

    public FormsetAdapter(Context context, List<FormsetInfo> items) {
        this.context = context;
        this.items = items;
        this.userId = AccountManager.getInstance().getUserId(context);
    }

    @Override
    public FormsetViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new FormsetViewHolder(LayoutInflater.from(context).inflate(R.layout.mformset_view_formset_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FormsetViewHolder holder, int i) {
        FormsetInfo info = items.get(i);
        // Turns a "T"-separated timestamp with milliseconds into a space-separated one without
        // milliseconds.
        String time = DateFormatConverter.convert(info.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss");
        holder.timeView.setText(time);
        if (info.isShowScore()) {
            // Wraps the formatted score in full-width parentheses after the title.
            holder.titleView.setText(info.getFormTitle().concat("（").concat(String.format(context.getString(R.string.mformset_score_unit), info.getScore())).concat("）"));
        } else {
            holder.titleView.setText(info.getFormTitle());
        }
        // Codes 1, 2 and 3 map to waiting, passed and not passed. Any other code leaves stateView
        // untouched, so a recycled row keeps its previous text.
        switch (info.getStatus()) {
            case 1:
                holder.stateView.setText(context.getString(R.string.mformset_type_wait));
                break;
            case 2:
                holder.stateView.setText(context.getString(R.string.mformset_type_pass));
                break;
            case 3:
                holder.stateView.setText(context.getString(R.string.mformset_type_not_pass));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * An inner, non-static class, so its click listener can read the adapter's items, userId and
     * context.
     */
    public class FormsetViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView stateView;
        TextView timeView;
        RelativeLayout itemLayout;

        public FormsetViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);

            // Set once per holder; getLayoutPosition resolves the row at click time, so the
            // listener follows rebinding.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FormsetInfo info = items.get(getLayoutPosition());
                    // If either id is empty the tap does nothing.
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(info.getObjectId()))
                    {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        // The query carries the user id, the current session token and the
                        // platform name.
                        intent.putExtra("intent_key_url", ShareHelper.getBaseUrl(context).concat("/member/formset/").concat(info.getObjectId()).concat("?dalvomex_userid=").
                                concat(userId).concat("&dalvomex_sessiontoken=").concat(AccountManager.getInstance().getToken(context)).concat("&platform=Android"));
                        intent.putExtra("intent_key_title", info.getFormTitle());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
