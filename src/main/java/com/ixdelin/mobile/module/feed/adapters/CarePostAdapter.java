/*
 * Binds a list of Post objects to feed cards in a RecyclerView. Each card shows the author avatar,
 * name and time, a media pager for image posts or video covers, a title or content line, and like,
 * comment and favorite controls. onCreateViewHolder stores the context, screen width and a height
 * cap in fields that onBindViewHolder later uses for sizing. Like and favorite taps first check
 * login, then disable the tapped view and call FeedApi. A successful callback changes the Post in
 * place and rebinds the row whose position was stored in the view's tag. Both success and failure
 * re-enable the view.
 */
package com.ixdelin.mobile.module.feed.adapters;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.DimenUtils;
import com.ixdelin.mobile.module.common.util.ImageLoader;
import com.ixdelin.mobile.module.common.util.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util.LoginRouter;
import com.ixdelin.mobile.module.common.util.TimeFormatUtils;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.activities.CommentActivity;
import com.ixdelin.mobile.module.feed.activities.DetailPicScrollActivity;
import com.ixdelin.mobile.module.feed.activities.DetailVideoScrollActivity;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Image;
import com.ixdelin.mobile.module.feed.models.Post;
import com.ixdelin.mobile.module.feed.models.VideoEntity;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * 关注动态界面的adapter
 */
public class CarePostAdapter extends RecyclerView.Adapter<CarePostAdapter.CarePostHolder> {
    /**
     * The constructor keeps this reference, so getItemCount and binding read the caller's list,
     * and the API callbacks change its Post objects directly.
     */
    private ArrayList<Post> posts;
    private Context context;
    /**
     * These two fields are filled in onCreateViewHolder, which RecyclerView runs before any bind
     * of that holder, so they are set by the time onBindViewHolder reads them.
     */
    private int screenWidth;
    private int maxImageHeight;

    public CarePostAdapter(ArrayList<Post> posts) {
        this.posts = posts;
    }

    @Override
    public CarePostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the parent rather than the constructor, so the adapter has none
        // until the first holder is created.
        this.context = parent.getContext();
        screenWidth = DimenUtils.getScreenWidth(context);
        // Caps image pagers at two thirds of the screen, e.g. a 1920 px tall screen gives 1280.
        maxImageHeight = DimenUtils.getScreenHeight(context) * 2 / 3;
        View view = LayoutInflater.from(context).inflate(R.layout.mfeed_item_care_post,
                parent, false);
        return new CarePostHolder(view);
    }

    @Override
    public void onBindViewHolder(CarePostHolder holder, int position) {
        final Post post = posts.get(position);
        // The avatar URL is resized to 40x40 and the image is cropped to a circle, with the
        // default user icon shown while loading and on error.
        ImageLoader.with(context).load(ImageUrlUtils.getResizedUrl(context,post.getAuthorIcon()
                , 40, 40)).useCache(true)
                .placeholder(R.mipmap.ic_user).error(R.mipmap.ic_user).circle().into(holder.avatar);
        holder.userName.setText(post.getAuthorName());
        holder.time.setText(TimeFormatUtils.formatServerTime(context,post.getCreatedAt()));
        // 1: 图片动态
        if (post.getType() == 1 && post.getImages() != null && !post.getImages().isEmpty()){
            holder.videoLabel.setVisibility(View.GONE);
            // A zero dimension is replaced by the screen width, written back into the Post's first
            // Image. This avoids dividing by zero below and treats an unknown size as square.
            if(post.getImages().get(0).height == 0){
                post.getImages().get(0).height = screenWidth;
            }
            if(post.getImages().get(0).width == 0){
                post.getImages().get(0).width = screenWidth;
            }
            // Scales the first image to full width, multiplying before dividing in int math, e.g.
            // width 1080 and an 800x600 image gives 1080*600/800 = 810.
            int height = screenWidth * post.getImages().get(0).height / post
                    .getImages().get(0).width;
            ViewGroup.LayoutParams params = holder.viewPager.getLayoutParams();
            // Tall images are clamped, e.g. a 1080x2400 image on a 1080x1920 screen computes 2400
            // but is capped at 1280.
            params.height = height > maxImageHeight ? maxImageHeight : height;
            final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(context, post.getImages());
            holder.viewPager.setAdapter(pagerAdapter);
            // The holder and its ViewPager are reused across positions, so old listeners are
            // removed first; otherwise each rebind would add another listener.
            holder.viewPager.clearOnPageChangeListeners();
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Pager pages start at 0 while the indicator counts from 1, so page 0 shows 1.
                    holder.indicator.setIndex(position + 1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // A lone image needs no indicator. Otherwise the indicator is reset to 1 because the
            // new adapter starts on its first page.
            if (post.getImages().size() == 1) {
                holder.indicator.setVisibility(View.GONE);
            } else {
                holder.indicator.setVisibility(View.VISIBLE);
                holder.indicator.setItemCount(post.getImages().size());
                holder.indicator.setIndex(1);
            }
        // 2: 视频动态
        } else if (post.getType() == 2 && post.getVideos() != null && post.getVideos().size() > 0) {
            holder.videoLabel.setVisibility(View.VISIBLE);
            // Same zero fallback as for images, applied only to the first video's cover.
            if (post.getVideos().get(0).getCoverHeight() == 0){
                post.getVideos().get(0).setCoverHeight(screenWidth);
            }
            if (post.getVideos().get(0).getCoverWidth() == 0){
                post.getVideos().get(0).setCoverWidth(screenWidth);
            }

            int height = screenWidth * post.getVideos().get(0).getCoverHeight() / post.getVideos().get(0).getCoverWidth();
            ViewGroup.LayoutParams params = holder.viewPager.getLayoutParams();
            // Here the cover height is used as computed, with no maxImageHeight cap.
            params.height = height;
            // Each video cover is wrapped in an Image so the same ImagePagerAdapter can show it.
            // Width and height are copied after the fallback above, which touched only the first
            // video.
            ArrayList<Image> entities = new ArrayList<>();
            for (VideoEntity entity : post.getVideos()) {
                Image image = new Image();
                image.url = entity.getCover();
                image.width = entity.getCoverWidth();
                image.height = entity.getCoverHeight();
                entities.add(image);
            }
            final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(context, entities);
            holder.viewPager.setAdapter(pagerAdapter);
            // Video posts never show the page indicator, whatever their number of videos.
            holder.indicator.setVisibility(View.GONE);
        } else {
            // 没有图片: 复用的item不再显示之前动态的图片
            holder.viewPager.setAdapter(null);
            // Collapses the pager so a reused card for a post without media keeps no empty space.
            holder.viewPager.getLayoutParams().height = 0;
            holder.indicator.setVisibility(View.GONE);
            holder.videoLabel.setVisibility(View.GONE);
        }

        // Prefers the title and falls back to the content. TextUtils.isEmpty counts null as empty,
        // so a null result becomes "".
        String brief = TextUtils.isEmpty(post.getTitle()) ? post.getContent() : post.getTitle();
        if (TextUtils.isEmpty(brief)) {
            brief = "";
        }
        holder.title.setText(brief);
        if (post.isLike()) {
            holder.likeIcon.setImageResource(R.mipmap.ic_information_focus_like);
        } else {
            holder.likeIcon.setImageResource(R.mipmap.ic_information_focus_unlike);
        }
        // A zero count shows a text label instead of "0"; other counts go through
        // DimenUtils.formatCount.
        if (post.getLikeCount() == 0) {
            holder.likeCount.setText(R.string.mfeed_item_post_like);
        } else {
            holder.likeCount.setText(DimenUtils.formatCount(post.getLikeCount()));
        }
        holder.commentIcon.setImageResource(R.mipmap.ic_information_focus_comments);
        if (post.getCommentCount() == 0) {
            holder.commentCount.setText(R.string.mfeed_item_post_comment);
        } else {
            holder.commentCount.setText(DimenUtils.formatCount(post.getCommentCount()));
        }
        if (post.isFavorite()) {
            holder.favorIcon.setImageResource(R.mipmap.ic_information_focus_collection);
        } else {
            holder.favorIcon.setImageResource(R.mipmap.ic_information_focus_uncollection);
        }
        if (post.getFavoriteCount() == 0) {
            holder.favorCount.setText(R.string.mfeed_item_post_favor);
        } else {
            holder.favorCount.setText(DimenUtils.formatCount(post.getFavoriteCount()));
        }
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (AccountManager.getInstance().isNotLoggedIn(context)) {
                    LoginRouter.gotoLogin(context);
                } else {
                    // Stores the bound position on the view so the API callback knows which row to
                    // rebind.
                    view.setTag(position);
                    // Disabling the view blocks repeated taps while the request runs; both
                    // callback paths enable it again.
                    view.setEnabled(false);
                    // The post's current state decides the request: a liked post gets unliked,
                    // otherwise it gets liked.
                    if (post.isLike()) {
                        unlikePost(post, view);
                    } else {
                        likePost(post, view);
                    }
                }
            }
        });
        holder.favorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (AccountManager.getInstance().isNotLoggedIn(context)) {
                    LoginRouter.gotoLogin(context);
                } else {
                    // Same tag, disable and toggle flow as the like button, driven by isFavorite.
                    view.setTag(position);
                    view.setEnabled(false);
                    if (post.isFavorite()) {
                        uncollectPost(post, view);
                    } else {
                        collectPost(post, view);
                    }
                }
            }
        });
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommentActivity.class);
                // The comment screen and the detail screens all receive the post id under the same
                // extra key.
                intent.putExtra("intent_key_post_id", post.getObjectId());
                context.startActivity(intent);
            }
        });
        // onSingleTapConfirmed separates a tap from a swipe or double tap. Type 1 opens the
        // picture detail, type 2 the video detail, and any other type opens nothing but still
        // reports the tap as handled.
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (post.getType() == 1) {
                    Intent intent = new Intent(context, DetailPicScrollActivity.class);
                    intent.putExtra("intent_key_post_id", post.getObjectId());
                    context.startActivity(intent);
                } else if (post.getType() == 2) {
                    Intent intent = new Intent(context, DetailVideoScrollActivity.class);
                    intent.putExtra("intent_key_post_id", post.getObjectId());
                    context.startActivity(intent);
                }
                return true;
            }
        });
        holder.viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Returning false leaves the event to the ViewPager so swiping still works; the
                // detector only watches the events.
                return false;
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                // The author id is joined with an empty string so it is passed as a String extra.
                intent.putExtra("user_id", post.getAuthorId()+"");
                context.startActivity(intent);
            }
        });

        // 隐藏分享按钮
        holder.share.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the shared list on each call.
        return posts.size();
    }

    // 点赞
    private void likePost(final Post post, final View view) {
        // On success the post becomes liked, its count goes up by one and the row is rebound. On
        // failure only the view is re-enabled and the post is left as it was.
        FeedApi.getInstance().like(post.getObjectId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // 点赞成功
                view.setEnabled(true);
                post.setLike(true);
                post.setLikeCount(post.getLikeCount() + 1);
                // The tag holds an Integer set by the click handler before this call, so the cast
                // unboxes the bound position.
                notifyItemChanged((int) view.getTag());
            }

            @Override
            public void onFail(Throwable e) {
                view.setEnabled(true);
            }
        });
    }

    // 取消点赞
    private void unlikePost(final Post post, final View view) {
        // Mirror of likePost: on success the like flag is cleared and the count goes down by one.
        FeedApi.getInstance().unlike(post.getObjectId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // 取消赞成功
                view.setEnabled(true);
                post.setLike(false);
                post.setLikeCount(post.getLikeCount() - 1);
                notifyItemChanged((int) view.getTag());
            }

            @Override
            public void onFail(Throwable e) {
                view.setEnabled(true);
            }
        });
    }

    // 收藏
    private void collectPost(final Post post, final View view) {
        // On success the post becomes a favorite, its count goes up by one and the row is rebound;
        // failure only re-enables the view.
        FeedApi.getInstance().favorite(post.getObjectId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // 收藏成功
                view.setEnabled(true);
                post.setFavorite(true);
                post.setFavoriteCount(post.getFavoriteCount() + 1);
                notifyItemChanged((int) view.getTag());
            }

            @Override
            public void onFail(Throwable e) {
                view.setEnabled(true);
            }
        });
    }

    // 取消收藏
    private void uncollectPost(final Post post, final View view) {
        // Mirror of collectPost: on success the favorite flag is cleared and the count goes down
        // by one.
        FeedApi.getInstance().unfavorite(post.getObjectId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // 取消收藏成功
                view.setEnabled(true);
                post.setFavorite(false);
                post.setFavoriteCount(post.getFavoriteCount() - 1);
                notifyItemChanged((int) view.getTag());
            }

            @Override
            public void onFail(Throwable e) {
                view.setEnabled(true);
            }
        });
    }

    /**
     * Looks up each card's views once, so binding can reuse them without searching again.
     */
    public static class CarePostHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView avatar;
        TextView userName;
        TextView time;
        ImageView share, videoLabel;
        ViewPager viewPager;
        NumberIndicator indicator;
        TextView title;
        LinearLayout likeLayout, commentLayout, favorLayout;
        ImageView likeIcon, commentIcon, favorIcon;
        TextView likeCount, commentCount, favorCount;

        CarePostHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            time = (TextView) itemView.findViewById(R.id.time);
            share = (ImageView) itemView.findViewById(R.id.share);
            viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
            videoLabel = (ImageView) itemView.findViewById(R.id.post_video_label);
            indicator = (NumberIndicator) itemView.findViewById(R.id.indicator);
            title = (TextView) itemView.findViewById(R.id.title);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.like_layout);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
            favorLayout = (LinearLayout) itemView.findViewById(R.id.favor_layout);
            // The three action layouts use the same child ids, image and text, so each lookup
            // searches only inside its own layout.
            likeIcon = (ImageView) likeLayout.findViewById(R.id.image);
            likeCount = (TextView) likeLayout.findViewById(R.id.text);
            commentIcon = (ImageView) commentLayout.findViewById(R.id.image);
            commentCount = (TextView) commentLayout.findViewById(R.id.text);
            favorIcon = (ImageView) favorLayout.findViewById(R.id.image);
            favorCount = (TextView) favorLayout.findViewById(R.id.text);
        }
    }
}
