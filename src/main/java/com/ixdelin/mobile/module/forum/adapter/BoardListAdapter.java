/*
 * Feeds one RecyclerView with an optional banner carousel at position 0 (type 22), followed by
 * board rows (type 33). When banners are present, board indexes shift by one. Binding the banner
 * row builds a pager with an indicator and tap handling, plus a Timer that advances the page every
 * five seconds. bannerPosition is shared by the page listener, the tap handler and the timer.
 * Board rows show the image, the formatted counts and the follow state. Their follow button calls
 * ForumApi, and on success flips the local flag and refreshes the whole list. The timer is
 * cancelled when the banner rebinds or the list detaches from its window.
 */
package com.ixdelin.mobile.module.forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.DimenUtils;
import com.ixdelin.mobile.module.common.util.ImageLoader;
import com.ixdelin.mobile.module.common.util.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.home.BoardNavigator;
import com.ixdelin.mobile.module.forum.home.LoginDialog;
import com.ixdelin.mobile.module.forum.models.Banner;
import com.ixdelin.mobile.module.forum.models.Board;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

// 这个adapter既用来盛放board又用来盛放banner
public class BoardListAdapter extends RecyclerView.Adapter<BoardListAdapter.BoardViewHolder> {

    private Context context;
    private ArrayList<Board> boards;
    /**
     * Both lists must be non-null: counts and view types call isEmpty and size on them directly.
     */
    private ArrayList<Banner> banners;

    /**
     * Only the fields for the holder's view type are looked up; the others stay null.
     */
    public static class BoardViewHolder extends RecyclerView.ViewHolder {

        // 通用的field
        public View rootView;

        // banner cell
        public ViewPager bannerPager;

        // board cell
        public ImageView boardImage;
        private TextView boardTitle;
        private TextView boardBrief;
        private Button followButton;//加入
        private TextView boardFollow;//粉丝
        private TextView boardPost;//帖子


        public BoardViewHolder(View itemView, int viewType) {
            super(itemView);
            this.rootView = itemView;
            if (viewType == 22) {
                this.bannerPager = (ViewPager) itemView.findViewById(R.id.head_view_pager);

            } else if (viewType == 33) {
                this.boardImage = (ImageView) itemView.findViewById(R.id.board_image);
                this.boardTitle = (TextView) itemView.findViewById(R.id.board_title);
                this.boardBrief = (TextView) itemView.findViewById(R.id.board_brief);
                this.followButton = (Button) itemView.findViewById(R.id.board_btn);
                this.boardFollow = (TextView) itemView.findViewById(R.id.board_follow);
                this.boardPost = (TextView) itemView.findViewById(R.id.board_post);
            }
        }
    }

    /**
     * Both lists are stored as given, not copied.
     */
    public BoardListAdapter(Context context, ArrayList<Banner> banners, ArrayList<Board> boards) {
        this.context = context;
        this.boards = boards;
        this.banners = banners;
    }

    @Override
    public BoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);

        View itemView = null;
        if (viewType == 22) {
            itemView = inflater.inflate(R.layout.mforum_item_banner, parent, false);
            // Sets the banner row height to half the screen width, so a 1080 px wide screen gives
            // 540 px.
            itemView.getLayoutParams().height = DimenUtils.getScreenWidth(this.context) / 2;

        } else if (viewType == 33) {
            itemView = inflater.inflate(R.layout.mforum_item_board, parent, false);

        }

        return new BoardViewHolder(itemView, viewType);
    }

    /**
     * Index of the banner on screen. It is reset to 0 on each banner bind, set on page selection,
     * read by the tap handler and advanced by the timer.
     */
    private int bannerPosition;
    /**
     * Replaced on every banner bind after the old one is cancelled, so at most one timer drives
     * the pager.
     */
    private Timer bannerTimer;

    @Override
    public void onBindViewHolder(final BoardViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 22) { // banner
            // A fresh pager adapter on each bind restarts the carousel at the first banner.
            BannerPagerAdapter adapter = new BannerPagerAdapter(this.context, banners);
            holder.bannerPager.setAdapter(adapter);
            // 新的adapter从第一张banner开始
            bannerPosition = 0;

            final Indicator indicator = (Indicator) holder.rootView.findViewById(R.id.head_indicator_layout);
            indicator.setCount(banners.size());
            indicator.setCurrent(bannerPosition);
            // The indicator is shown only when there are at least two banners.
            if (banners.size() > 1)
                indicator.setVisibility(View.VISIBLE);
            else
                indicator.setVisibility(View.GONE);
            // A recycled pager would otherwise gain one more listener on every bind.
            holder.bannerPager.clearOnPageChangeListeners();
            holder.bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    bannerPosition = position;
                    indicator.setCurrent(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // onSingleTapConfirmed fires only for a tap that is not part of a double tap. A post
            // banner needs a logged-in user unless it is flagged isNotRegisterInPost, and then
            // opens PostDetailActivity with the post id. Any other banner goes to BoardNavigator.
            final GestureDetector detector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    ToastUtils.log("banner onSingleTapConfirmed");
                    //在这处理事件
                    if (banners.get(bannerPosition).isPost()) {
                        if (!banners.get(bannerPosition).isNotRegisterInPost() && TextUtils.isEmpty(AccountManager.getInstance().getUserId(context))) {
                            //login
                            LoginDialog.showLoginDialog(BoardListAdapter.this.context);
                        } else {
                            Intent intent = new Intent(BoardListAdapter.this.context, PostDetailActivity.class);
                            intent.putExtra("postId", banners.get(bannerPosition).getId());
                            context.startActivity(intent);
                        }
                    } else {
                        BoardNavigator.navigateToBanner(BoardListAdapter.this.context, banners.get(bannerPosition));
                    }
                    return true;
                }
            });
            // Returning false lets the pager still handle the event, so swiping works while the
            // detector only watches for taps.
            holder.bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    return false;
                }
            });

            if (bannerTimer != null) {
                bannerTimer.cancel();
            }

            bannerTimer = new Timer();
            // The first tick comes after 5000 ms and then every 5000 ms. TimerTask runs on the
            // Timer's own thread, so the page change is posted to the pager's UI thread.
            bannerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    holder.bannerPager.post(new Runnable() {
                        @Override
                        public void run() {
                            // Wraps to the start: with three banners the page goes 0, 1, 2, 0.
                            // Because onPageSelected also updates bannerPosition, the next tick
                            // continues from a manually swiped page.
                            bannerPosition++;
                            if (bannerPosition > banners.size() - 1) {
                                bannerPosition = 0;
                            }

                            holder.bannerPager.setCurrentItem(bannerPosition);
                        }
                    });
                }
            }, 5000, 5000);
        } else if (viewType == 33) { // board
            // With a banner row, list position 1 maps to boards[0].
            int adjustIndex = banners.isEmpty() ? position : position - 1;

            final Board board = boards.get(adjustIndex);
            ImageLoader.with(this.context).load(
                    ImageUrlUtils.getResizedUrl(this.context, board.getPic(), 50, 50)).placeholder(R.mipmap.def_item).into(holder.boardImage);
            holder.boardTitle.setText(board.getTitle());
            holder.boardBrief.setText(board.getBrief());
            holder.boardFollow.setText(formatCount(board.getFollowNum()));
            holder.boardPost.setText(formatCount(board.getPostNum()));

            // Each branch sets the text, background and colour, so a recycled row does not keep
            // the other state's style.
            if (board.isAttentionBoard()) {
                holder.followButton.setText(R.string.activity_board_info_unfollow_board);
                holder.followButton.setBackgroundResource(R.drawable.btn_frame_gray_corner);
                holder.followButton.setTextColor(this.context.getResources().getColor(R.color.r_color_assist_2));
            } else {
                holder.followButton.setText(R.string.board_adapter_follow);
                holder.followButton.setBackgroundResource(R.drawable.btn_frame_high_light);
                holder.followButton.setTextColor(this.context.getResources().getColor(R.color.text_color_high_light));
            }

            // Listeners are re-set on every bind, so they always capture this row's board.
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followBoard(board);
                }
            });

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BoardNavigator.navigateToBoard(BoardListAdapter.this.context, board);
                }
            });

        }
    }

    /**
     * Each attach adds another listener, and the timer it cancels is not restarted on reattach. A
     * new timer comes only from the next banner bind.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // 列表离开窗口(界面关闭)时停止banner定时器
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (bannerTimer != null) {
                    bannerTimer.cancel();
                }
            }
        });
    }

    /**
     * Counts below 10,000 are shown as plain digits. Larger counts are divided and shown with at
     * most one fraction digit in the default locale's format: 12,345 gives "1.2W", and 250,000,000
     * gives "2.5亿".
     */
    private String formatCount(int count) {
        String result = "";
        if (count < 10000) {
            result = String.valueOf(count);
        } else {
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(1);
            if (count < 100000000) {
                result = format.format(count / 10000f) + "W";
            } else {
                result = format.format(count / 100000000f) + "亿";
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // One extra item for the banner row when banners exist.
        return banners.isEmpty() ? boards.size() : boards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (banners.isEmpty()) {
            return 33;
        } else {
            return position == 0 ? 22 : 33;
        }
    }

    /**
     * Without a user id it only shows the login dialog and sends no request. Otherwise it requests
     * the opposite of the board's current follow state.
     */
    private void followBoard(final Board board) {
        if (!TextUtils.isEmpty(AccountManager.getInstance().getUserId(this.context))) {
            // 已加入的社团再点则退出
            final boolean follow = !board.isAttentionBoard();
            ForumApi.getInstance().attentionBoard(board.getId(), follow, new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody model) {
                    // The local flag changes only after the server succeeds. notifyDataSetChanged
                    // also rebinds a visible banner row, sending it back to the first page with a
                    // new timer.
                    board.setAttentionBoard(follow);
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(Throwable error) {
                    // The failure message depends on whether this was a follow or an unfollow.
                    ToastUtils.showToast(BoardListAdapter.this.context,
                            follow ? R.string.activity_board_info_into_board_failed : R.string.activity_board_info_unfollow_board_failed);
                }
            });
        } else {
            LoginDialog.showLoginDialog(this.context);
        }
    }

}
