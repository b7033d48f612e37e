/*
 * Adapts a list of posts for a ListView, keeping each row's view lookups in a holder stored as the
 * view tag. Each bind toggles the essence, recommended and top badges. It then sets the title text
 * and colour, the content and the reply count. Vote posts get a prefixed title with a highlighted
 * span.
 */
package com.ixdelin.mobile.module.forum.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util.SpannableUtils;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Post;

import java.util.ArrayList;

public class PostAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Post> posts;

    public PostAdapter(Context context, ArrayList<Post> posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public int getCount() {
        // The post list must be non-null.
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a post when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder holder;
        // Inflates and looks up views only when there is no recycled row; a recycled row reuses
        // its tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_board_info, parent, false);
            holder = new PostViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_board_post_title);
            holder.essenceView = (TextView) convertView.findViewById(R.id.item_board_essence);
            holder.recommendView = (TextView) convertView.findViewById(R.id.item_board_recommend);
            holder.topView = (TextView) convertView.findViewById(R.id.item_board_top);
            holder.contentView = (TextView) convertView.findViewById(R.id.item_board_post_content);
            holder.commentView = (TextView) convertView.findViewById(R.id.item_board_post_comment);
            convertView.setTag(holder);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }

        Post post = posts.get(position);
        // Every badge sets its visibility in both branches, so recycled rows never keep a stale
        // badge.
        if (post.isEssence()) {
            holder.essenceView.setVisibility(View.VISIBLE);
        } else {
            holder.essenceView.setVisibility(View.GONE);
        }
        if (post.isRecommended()) {
            holder.recommendView.setVisibility(View.VISIBLE);
        } else {
            holder.recommendView.setVisibility(View.GONE);
        }

        // Type 2 joins the vote prefix string and the title, and colours characters 0 to 4 of the
        // result in the forum blue.
        if (post.getType() == 2) {
            String text = this.context.getString(R.string.activity_board_info_post_vote) + post.getTitle();
            SpannableString spanString = SpannableUtils.highlight(this.context, text, R.color.color_forum_blue, 0, 4);
            holder.titleView.setText(spanString);
        } else {
            // A null or empty title falls back to the placeholder string.
            holder.titleView.setText(TextUtils.isEmpty(post.getTitle()) ? this.context.getString(R.string.activity_board_info_post_title_placeholder) : post.getTitle());
        }
        if (post.isBright()) {
            holder.titleView.setTextColor(this.context.getResources().getColor(R.color.text_color_high_light));
        } else {
            holder.titleView.setTextColor(this.context.getResources().getColor(R.color.normal_font_color));
        }

        if (post.isTop()){
            holder.topView.setVisibility(View.VISIBLE);
        }else {
            holder.topView.setVisibility(View.GONE);
        }

        holder.contentView.setText(post.getContent());
        // The reply count is shown as plain digits.
        holder.commentView.setText(String.valueOf(post.getReplyCount()));
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the row's views.
     */
    static class PostViewHolder {
        TextView titleView;
        TextView essenceView;//精华
        TextView recommendView;//推荐

        TextView topView;//置顶
        TextView contentView;
        TextView commentView;
    }
}
