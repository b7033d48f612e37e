/*
 * Adapts one page of a shared board list for a grid: page number and page size pick the slice, and
 * setShowMore turns the page's last cell into a "more" entry with a fixed icon and label. Each
 * cell shows a 40x40 resized board picture and the title, with a placeholder while the picture
 * loads.
 */
package com.ixdelin.mobile.module.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util.ImageLoader;
import com.ixdelin.mobile.module.common.util.ImageUrlUtils;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Board;

import java.util.List;

/**
 * One page of the quick boards: pageSize cells from page * pageSize on; with "more" shown, the page's
 * last cell is "more".
 */
public class BoardGridAdapter extends BaseAdapter {
    private Context context;
    private List<Board> boards;
    private int page;
    private int pageSize;
    /**
     * False by default; set it before attaching the adapter, since setShowMore does not call
     * notifyDataSetChanged.
     */
    private boolean showMore;

    public BoardGridAdapter(Context context, List<Board> boards, int page, int pageSize) {
        this.context = context;
        this.boards = boards;
        this.page = page;
        this.pageSize = pageSize;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    @Override
    public int getCount() {
        // Without "more", this is the boards left from this page's start, clamped to 0..pageSize;
        // with 10 boards and pageSize 8, page 0 gives 8, page 1 gives min(8, 2) = 2, and page 2
        // gives max(0, -6) = 0. With "more" on, it is always pageSize cells.
        return showMore ? pageSize : Math.max(0, Math.min(pageSize, boards.size() - page * pageSize));
    }

    @Override
    public Object getItem(int position) {
        // The last cell of a "more" page yields null; every other position maps to boards[page *
        // pageSize + position], e.g. page 1, position 3, pageSize 8 gives index 11.
        return showMore && position == pageSize - 1 ? null : boards.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is offered; recycled views are refilled below,
            // so every branch must set both the icon and the title.
            convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_quick_board, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.board_image);
        TextView title = (TextView) convertView.findViewById(R.id.board_title);
        Board board = (Board) getItem(position);
        // Null only for the "more" cell, so this branch draws its icon and label.
        if (board == null) {
            icon.setImageResource(R.mipmap.mforum_more);
            title.setText(R.string.mforum_more);
        } else {
            // Requests a picture resized to 40 by 40 and shows the placeholder until it loads.
            ImageLoader.with(context).load(ImageUrlUtils.getResizedUrl(context, board.getPic(), 40, 40))
                    .placeholder(R.mipmap.def_item).into(icon);
            title.setText(board.getTitle());
        }
        return convertView;
    }
}
