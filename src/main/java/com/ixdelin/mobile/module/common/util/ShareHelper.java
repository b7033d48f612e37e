/*
 * Builds and runs an in-app share sheet for one ShareContent. share() registers an activity
 * listener, turns the content into a ShareItem, loads a thumbnail bitmap in three sizes and shows
 * a bottom sheet whose grid ShareAdapter fills from resource flags and the content. A tap in
 * ShareItemHolder routes on ShareOption.type: posting to a circle, copying the link, the system
 * share sheet, or a provider from createProvider. Those paths reuse the item, the bitmaps and any
 * image captured from the sheet. The chosen provider is kept so the listener can forward new
 * intents, activity results and destroy to it.
 */
package com.ixdelin.mobile.module.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.MLHermes;
import com.dalvomex.social.entity.MiniProgram;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.dalvomex.social.thirdparty.share.QQShareProvider;
import com.dalvomex.social.thirdparty.share.QZoneShareProvider;
import com.dalvomex.social.thirdparty.share.ShareProvider;
import com.dalvomex.social.thirdparty.share.WechatShareProvider;
import com.dalvomex.social.thirdparty.share.WeiboShareProvider;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.CommonActivity;
import com.ixdelin.mobile.module.common.listener.ShareActivityListener;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.widget.BottomSheetDialog;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Fields are filled by share() and by the sheet it opens, then read later by the click handlers,
 * so one instance carries the state of one share from sheet to provider callback.
 */
public class ShareHelper {

    /**
     * Host activity; it also receives activityListener in share(), so the provider's intents and
     * results come back through this object.
     */
    private CommonActivity activity;

    //分享页面弹出dialog
    private Dialog shareDialog;

    //加载中dialog
    private Dialog loadingDialog;

    //share image
    private volatile Bitmap bitmap;
    //share image larger size
    private volatile Bitmap thumbBitmap;
    //share image smaller size
    private volatile Bitmap smallThumbBitmap;

    /**
     * Resource string of enabled channels; ShareAdapter only tests whether it contains "1" or "2",
     * so order and separators do not matter.
     */
    private String shareChannels;

    //share provider
    private ShareProvider shareProvider;

    //内容对象
    private ShareContent content;

    //第三方分享对象
    private ShareItem shareItem;

    //分享渠道的数据列表
    private List<ShareOption> shareOptions;

    //分享本地图片
    private String shareImagePath;

    /**
     * Only stores the activity, the content and the channel string; nothing is built until share()
     * runs.
     */
    public ShareHelper(CommonActivity activity, ShareContent content) {
        this.activity = activity;
        this.content = content;
        shareChannels = activity.getString(R.string.app_share_channel);
    }

    /**
     * Null content returns before the listener is set. The listener is set first so the provider
     * chosen later can receive results. The ShareItem is built before the sheet opens because the
     * click handlers read and change it.
     */
    public void share() {
        if (content == null) {
            return;
        }
        activity.setActivityListener(activityListener);

        // Snapshot of the content's text, link and image sources; later taps may add a
        // mini-program, an image path, a timeline flag and a bitmap to this same object.
        shareItem = ShareItem.newBuilder().text(content.getTitle())
                .description(content.getDesc())
                .actionUrl(content.getShareUrl())
                .imageUrl(content.getPicUrl())
                .imagePath(content.getImagePath())
                .createShareItem();

        // With a picture URL this returns before the bitmaps exist, since that branch downloads on
        // a thread; a tap before it finishes shares with null bitmaps.
        loadThumbnails();

        showShareDialog();
    }

    /**
     * Opens the share sheet on a CommonActivity; other screens share through the system's share sheet
     * (with the description when withDescription).
     */
    public static void share(Context context, ShareContent content, boolean withDescription) {
        // A Context that is not an Activity leaves this method without sharing anything.
        if (context instanceof CommonActivity) {
            new ShareHelper((CommonActivity) context, content).share();
        } else if (context instanceof Activity) {
            ShareLauncher.shareWithSystem((Activity) context, content, withDescription);
        }
    }

    // the app's H5 base (h5_base_url with the app id), without its trailing slash
    public static String getBaseUrl(Context context) {
        String url = String.format(context.getString(R.string.h5_base_url), context.getString(R.string.app_id));
        // Only one trailing slash is removed: a base formatted as ".../app/" becomes ".../app",
        // while ".../app//" keeps one slash.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    //load share image: from url if given, else from the given resource,
    // else use mipmap/ic_launcher instead
    private void loadThumbnails() {
        //load share image from url
        if (!TextUtils.isEmpty(content.getPicUrl())) {
            // The download and decode run off the main thread; the bitmap fields are volatile so
            // the click handler on the UI thread sees what this thread wrote.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Asks ImageUrlUtils for a 100 by 100 variant of the picture URL and
                        // downloads that, not the original.
                        URL url = new URL(ImageUrlUtils.getResizedUrl(activity,content.getPicUrl(),100,100));
                        URLConnection urlConn = url.openConnection();
                        InputStream in = urlConn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // Thumbnails come only from a decoded bitmap: the 120 scale from the
                        // original, the 30 scale from the 120 one, so both stay null when decoding
                        // yields null.
                        if (null != bitmap) {
                            thumbBitmap = BitmapScaler.scale(bitmap, 120);
                            smallThumbBitmap = BitmapScaler.scale(thumbBitmap, 30);
                        }
                    } catch (Exception e) {
                        // Any failure (bad URL, I/O, decode) is only printed, and the bitmap
                        // fields keep whatever they held before.
                        e.printStackTrace();
                    }
                }

            }.start();
        } else if (content.getImageRes() > 0) {
            //使用传入的图片资源
            bitmap = BitmapFactory.decodeResource(activity.getResources(), content.getImageRes());
            // This branch and the launcher-icon branch decode on the calling thread, so the
            // bitmaps are ready before the sheet is shown.
            if (null != bitmap) {
                thumbBitmap = BitmapScaler.scale(bitmap, 120);
                smallThumbBitmap = BitmapScaler.scale(thumbBitmap, 30);
            }
        } else {
            //use mipmap/ic_launcher instead
            int icon = activity.getResources().getIdentifier("ic_launcher", "mipmap", activity.getApplicationInfo().packageName);
            bitmap = BitmapFactory.decodeResource(activity.getResources(), icon);
            if (null != bitmap) {
                thumbBitmap = BitmapScaler.scale(bitmap, 120);
                smallThumbBitmap = BitmapScaler.scale(thumbBitmap, 30);
            }
        }
    }


    private void showShareDialog() {
        View sheetView = View.inflate(activity, R.layout.mcommon_dialog_share, null);
        // Earning lines show only when the content has a positive earning and the
        // show_distribution_profits integer equals 1; otherwise they keep the layout's visibility.
        if (content.getEarning() > 0d && activity.getResources().getInteger(R.integer.show_distribution_profits) == 1) {
            TextView textViewTitle = (TextView) sheetView.findViewById(R.id.earning_title);
            TextView textViewDes = (TextView) sheetView.findViewById(R.id.earning_desc);
            textViewTitle.setVisibility(View.VISIBLE);
            textViewDes.setVisibility(View.VISIBLE);
            // The formatted price goes into the product_share_earning template and is then
            // normalized. The same string feeds the title, after the prefix string, and the
            // description template.
            String earningStr = PriceUtils.normalizePrice(String.format(sheetView.getContext().getString(R.string.product_share_earning), PriceUtils.formatPrice(content.getEarning())));
            String earningPreStr = sheetView.getContext().getString(R.string.product_share_earning_pre);
            textViewTitle.setText(earningPreStr + earningStr);
            textViewDes.setText(String.format(sheetView.getContext().getString(R.string.distribute_share_earning_desc),earningStr));
        }
        final View share_view_bitmap = sheetView.findViewById(R.id.share_image);
        final View share_view_member = sheetView.findViewById(R.id.share_member);
        // Tapping the contain view closes the sheet, as does the cancel button set up below.
        sheetView.findViewById(R.id.contain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        // Image mode fills a card with the picture, title, price and a QR code of the share URL,
        // then captures the card to a file for image sharing.
        if (content.isShareImage()) {
            share_view_bitmap.setVisibility(View.VISIBLE);
            ImageView share_inner_image = (ImageView) sheetView.findViewById(R.id.share_inner_image);
            // Loads a 224 by 224 resized picture; this load and the QR task both finish
            // asynchronously.
            ImageLoader.with(activity).load(ImageUrlUtils.getResizedUrl(activity,content.getPicUrl(),224,224)).into(share_inner_image);
            TextView share_inner_title = (TextView) sheetView.findViewById(R.id.share_inner_title);
            share_inner_title.setText(content.getTitle());
            TextView share_inner_price = (TextView) sheetView.findViewById(R.id.share_inner_price);
            share_inner_price.setText(String.format(activity.getString(R.string.activity_my_order_total), PriceUtils.formatPrice(content.getPrice())));
            // Integral pricing is shown when the content's integral is non-zero.
            PriceUtils.showIntegralPrice(share_inner_price, content.getIntegral() != 0, content.getIntegral(), content.getPrice());

            ImageView share_qr_code = (ImageView) sheetView.findViewById(R.id.share_qr_code);

            // The QR code is made on an AsyncTask. The card is captured after the delay below, so
            // the file contains the code only if the task has finished by then.
            new QrCodeTask(share_qr_code).execute(content.getShareUrl());

            // One second later the card is drawn to a JPEG and its path stored. Until then
            // shareImagePath is null, which the click handler treats as still pending; a failed
            // capture stores an empty string instead.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //保存分享的图片
                    shareImagePath = captureViewToFile(share_view_bitmap);
                }
            }, 1000);
        }

        // Member mode uses a ready-made QR bitmap from the content instead of generating one. If
        // both modes are set, both captures are posted and whichever runs second overwrites
        // shareImagePath.
        if (content.isShareMember()) {
            share_view_member.setVisibility(View.VISIBLE);

            ImageView share_member_image = (ImageView) sheetView.findViewById(R.id.share_member_image);
            ImageLoader.with(activity).load(ImageUrlUtils.getResizedUrl(activity,content.getPicUrl(),112,112)).into(share_member_image);

            ImageView share_member_qr_code = (ImageView) sheetView.findViewById(R.id.share_member_qr_code);
            share_member_qr_code.setImageBitmap(content.getShareQrCode());

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //保存分享的图片
                    shareImagePath = captureViewToFile(share_view_member);
                }
            }, 1000);

        }


        final RecyclerView rcShare = (RecyclerView) sheetView.findViewById(R.id.rc_share);
        sheetView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        // Five columns; the adapter's option count decides whether the grid or the no_share
        // message is shown.
        rcShare.setLayoutManager(new GridLayoutManager(activity, 5));
        // Creating the adapter also fills shareOptions, which the click handler indexes by
        // position.
        ShareAdapter shareAdapter = new ShareAdapter();
        if (shareAdapter.getItemCount() == 0) {
            sheetView.findViewById(R.id.no_share).setVisibility(View.VISIBLE);
            rcShare.setVisibility(View.GONE);
        }
        rcShare.setAdapter(shareAdapter);
        // Kept so every click handler and provider callback dismisses this same sheet.
        shareDialog = showDialog(activity, sheetView);
    }

    /**
     * 判断是否可以分享到微信小程序
     * 可以分享的条件有：
     * 1. 填写了微信appid和小程序原始id
     * 2. 当前商品是有小程序页面的
     *
     * @return true 可以， false 不可以
     */
    private boolean isMiniProgramAvailable() {
        // All three must be non-empty: both ids in resources and a mini-program path on the
        // content.
        return !TextUtils.isEmpty(activity.getString(R.string.wechat_app_id))
                && !TextUtils.isEmpty(activity.getString(R.string.wechat_app_mini_src_id))
                && !TextUtils.isEmpty(content.getMiniProgramPath());
    }

    /**
     * Wraps the given view in a BottomSheetDialog and shows it at once; the caller keeps the
     * returned dialog to dismiss it later.
     */
    public Dialog showDialog(Activity activity, View shareLayout) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(shareLayout);
        dialog.show();
        return dialog;
    }

    /**
     * 捕获View并保存为jpg文件，返回文件路径，失败返回空串
     */
    private String captureViewToFile(View view) {
        // The view's layout params must hold positive pixel sizes. createBitmap throws for zero or
        // negative values such as MATCH_PARENT or WRAP_CONTENT, and this call sits outside the try
        // below.
        Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Re-applies the view's current bounds before drawing it onto the canvas, so only what is
        // drawn at this moment ends up in the image.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);

        // A random UUID name gives each capture its own file, so a second capture does not
        // overwrite the first.
        String fileName = UUID.randomUUID().toString();
        String filePath = (FileUtils.getFile(view.getContext(), "share/temp/shareimage/" + fileName)).getAbsolutePath();
        File file;
        try {
            file = new File(filePath + ".jpg");
            // Parent directories are created on first use; an existing file at the path is written
            // over.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The capture bitmap is recycled once written; only the file path is kept.
            bitmap.recycle();
            ToastUtils.log("ixdelin: share image save success");
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string, not null, marks a failed capture so the click handler stops
            // waiting.
            return "";
        }

        return file.getAbsolutePath();
    }

    /**
     * One grid cell; its click listener routes the option at the cell's current position.
     */
    public class ShareItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;

        public ShareItemHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv);
            titleView = (TextView) itemView.findViewById(R.id.tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Looked up by layout position in the list ShareAdapter built; an option
                    // without a name ignores taps.
                    final ShareOption shareOption = shareOptions.get(getLayoutPosition());
                    if (shareOption.name == null) {
                        return;
                    }
                    // Negative types are handled here and return before createProvider, which has
                    // no case for them.
                    if (shareOption.type == -1) {
                        shareDialog.dismiss();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("title", content.getTitle());
                            jsonObject.put("type", content.getCircleShareType());
                            // With a hyphen and type 6 or 7, "12-34" gives id "12" and groupId
                            // "34". With a hyphen and any other type no id is put. Without a
                            // hyphen the whole id is used. Type 11 then overwrites id with the
                            // share URL.
                            if (content.getCircleShareId().contains("-")) {
                                if (content.getCircleShareType() == 6 || content.getCircleShareType() == 7) {
                                    String[] strings = content.getCircleShareId().split("-");
                                    jsonObject.put("id", strings[0]);
                                    jsonObject.put("groupId", strings[1]);
                                }
                            } else {
                                jsonObject.put("id", content.getCircleShareId());
                            }
                            if (11 == content.getCircleShareType()) {
                                jsonObject.put("id", content.getShareUrl());
                            }
                            jsonObject.put("cover", content.getPicUrl());
                        } catch (Exception e) {
                            // A JSON error is only logged, and whatever was put before it is still
                            // sent.
                            ToastUtils.log("share to circle json object create exception");
                        }
                        // The JSON travels as a string to CircleShareUtils after the sheet has
                        // been closed.
                        CircleShareUtils.shareToCircle(activity, jsonObject.toString());
                        return;
                    }
                    if (shareOption.type == -2) {
                        shareDialog.dismiss();
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the title and the share URL separated by one space.
                        cmb.setPrimaryClip(ClipData.newPlainText("product_detail", content.getTitle() + " " + content.getShareUrl()));
                        ToastUtils.showToast(activity, R.string.activity_share_copy_success);
                        return;
                    }
                    if (shareOption.type == -3) {
                        //系统分享
                        if (content.isShareImage()) {
                            // In image mode, a pending or failed capture makes this tap do
                            // nothing, with no retry, unlike the provider path below.
                            if (TextUtils.isEmpty(shareImagePath)) {
                                return;
                            }
                            //分享图片
                            Intent shareIt = new Intent();
                            shareIt.setAction(Intent.ACTION_SEND);
                            ShareIntentUtils.setFileData(activity, shareIt, "image/*", new File(shareImagePath), true);
                            activity.startActivity(shareIt);
                        } else {
                            // Non-image content goes through the same system share as the static
                            // share(), without the description.
                            ShareLauncher.shareWithSystem(activity, content, false);
                        }
                        return;
                    }

                    // Type 5 turns the item into a mini-program share: the path from the content,
                    // the item's action URL as webpageUrl, and the source id from resources.
                    // miniprogramType is 0 when ShareConfig.apkType is 100, otherwise 2.
                    if (shareOption.type == 5) {
                        MiniProgram miniProgram = new MiniProgram();
                        miniProgram.path = content.getMiniProgramPath();
                        miniProgram.webpageUrl = shareItem.actionUrl;
                        miniProgram.userName = activity.getString(R.string.wechat_app_mini_src_id);
                        miniProgram.withShareTicket = true;
                        miniProgram.miniprogramType = ShareConfig.apkType == 100 ? 0 : 2;
                        shareItem.miniProgram = miniProgram;
                    } else if ((shareOption.type == 1 || shareOption.type == 2)
                            && TextUtils.isEmpty(shareItem.imageUrl)
                            && TextUtils.isEmpty(shareItem.imagePath)
                            && bitmap != null) {
                        // Reached for types 1 and 2 only when the item has neither image URL nor
                        // path and a bitmap exists. The bitmap is written as PNG over any old
                        // share image file and its path set on the item, so later taps skip this
                        // step; a write failure leaves imagePath unset.
                        File file = FileUtils.getShareImageFile(activity);
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            shareItem.imagePath = file.getPath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the type 4 option is created with isTimeLine true.
                    shareItem.isTimeLine = shareOption.isTimeLine;
                    // Bitmap size by type: 3 and 4 get the 30 scale, 5 the 120 scale, all others
                    // the original. Any of them may still be null if loading has not finished or
                    // failed.
                    if (shareOption.type == 3 || shareOption.type == 4) {
                        shareItem.bitmap = smallThumbBitmap;
                    } else if (shareOption.type == 5) {
                        shareItem.bitmap = thumbBitmap;
                    } else {
                        shareItem.bitmap = bitmap;
                    }

                    // Stored in a field so activityListener can forward intents, results and
                    // disposal to the latest provider.
                    shareProvider = shareOption.createProvider();

                    //图片分享处理
                    if (content.isShareImage() || content.isShareMember()) {
                        // Null means the capture is still pending: a loading dialog shows and the
                        // same cell is clicked again after 200 ms. With the capture at 1000 ms, a
                        // tap at 300 ms retries at 500, 700 and 900 and shares at 1100. An empty
                        // string means the capture failed, so the dialog closes and the tap ends.
                        if (TextUtils.isEmpty(shareImagePath)) {
                            if (loadingDialog == null) {
                                loadingDialog = LoadingDialogs.create(activity);
                            }
                            if (shareImagePath != null) {
                                //分享图片生成失败，不再重试
                                loadingDialog.dismiss();
                                return;
                            }
                            loadingDialog.show();
                            //分享图片还没有生成，稍后再次点击分享
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.performClick();
                                }
                            }, 200);
                            return;
                        } else if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Only type 4 sets isTimeLine, and createProvider gives it a
                        // WechatShareProvider, so this cast matches.
                        if (shareItem.isTimeLine) {
                            //分享到朋友圈
                            ((WechatShareProvider) shareProvider).shareImageWithCircle(shareImagePath, new EventListener() {
                                @Override
                                public void onSuccess() {
                                    shareDialog.dismiss();
                                }

                                @Override
                                public void onError(HermsException e) {
                                    shareDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    shareDialog.dismiss();
                                }
                            });
                        } else {
                            shareProvider.shareImage(shareImagePath, new EventListener() {
                                @Override
                                public void onSuccess() {
                                    shareDialog.dismiss();
                                }

                                @Override
                                public void onError(HermsException e) {
                                    shareDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    shareDialog.dismiss();
                                }
                            });
                        }

                    } else {
                        shareProvider.shareItem(shareItem, new EventListener() {
                            @Override
                            public void onSuccess() {
                                shareDialog.dismiss();
                            }

                            @Override
                            public void onError(HermsException e) {
                                shareDialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                shareDialog.dismiss();
                            }
                        });
                    }

                    // The sheet closes right after the hand-off to the provider, without waiting
                    // for a callback; retries that returned above keep it open while they wait.
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * One grid entry: a label, an icon, a type code that picks the handling in ShareItemHolder and
     * createProvider, and the timeline flag copied onto the item.
     */
    public class ShareOption {
        public String name;
        public int iconRes;
        public int type;
        public boolean isTimeLine;

        public ShareOption(String name, int iconRes, int type, boolean isTimeLine) {
            this.name = name;
            this.iconRes = iconRes;
            this.type = type;
            this.isTimeLine = isTimeLine;
        }

        /**
         * Types 0 to 5 map to provider classes, with 3, 4 and 5 sharing one class; any other type
         * yields null.
         */
        public ShareProvider createProvider() {
            ShareProvider provider = null;
            switch (type) {
                case 0:
                    provider = new WeiboShareProvider(activity, MLHermes.getPlatform(Platform.Type.WEIBO));
                    break;
                case 1:
                    provider = new QQShareProvider(activity, MLHermes.getPlatform(Platform.Type.QQ));
                    break;
                case 2:
                    provider = new QZoneShareProvider(activity, MLHermes.getPlatform(Platform.Type.QQ));
                    break;
                case 3:
                case 4:
                case 5:
                    provider = new WechatShareProvider(activity, MLHermes.getPlatform(Platform.Type.WECHAT));
                    break;
            }
            return provider;
        }
    }

    public class ShareAdapter extends RecyclerView.Adapter<ShareItemHolder> {
        /**
         * Builds the option list once, in this order: 3 and 4, then 5, then 0, 1 and -3, then -1,
         * then -2, each gated on ids, channel string and content flags. Example: channels "1",
         * only wechat_app_id and qq_app_id set, plain content that allows copying gives 3, 4, 1,
         * -3, -2.
         */
        public ShareAdapter() {
            shareOptions = new ArrayList<>();
            if (!TextUtils.isEmpty(activity.getString(R.string.wechat_app_id))) {
                if (shareChannels.contains("1")) {
                    shareOptions.add(new ShareOption(activity.getString(R.string.share_wechat_title), R.mipmap.ic_wechat, 3, false));
                    shareOptions.add(new ShareOption(activity.getString(R.string.share_social_title), R.mipmap.ic_circle_timeline, 4, true));
                }
                if (isMiniProgramAvailable() && !content.isShareImage() && shareChannels.contains("2")) {
                    shareOptions.add(new ShareOption(activity.getString(R.string.share_wechat_mini_program), R.mipmap.ic_miniapps, 5, false));
                }
            }
            if (shareChannels.contains("1")) {
                if (!TextUtils.isEmpty(activity.getString(R.string.weibo_app_id))) {
                    shareOptions.add(new ShareOption(activity.getString(R.string.share_weibo_title), R.mipmap.ic_weibo, 0, false));
                }
                if (!TextUtils.isEmpty(activity.getString(R.string.qq_app_id))) {
                    shareOptions.add(new ShareOption(activity.getString(R.string.share_qq_title), R.mipmap.ic_qq, 1, false));
                }
                shareOptions.add(new ShareOption(activity.getString(R.string.share_other_title), R.mipmap.ic_else, -3, false));
            }


            //判断是否需要显示分享到圈子
            if (content.isCircleShare() && activity.getResources().getInteger(R.integer.circle) < 1001) {
                //不晒图分享才能分享到圈子
                if (!content.isShareImage()) {
                    shareOptions.add(new ShareOption(activity.getString(R.string.share_timeline_title), R.mipmap.ic_social, -1, false));
                }
            }
            if (content.isCopyToShare() && !content.isShareImage() && shareChannels.contains("1")) {
                shareOptions.add(new ShareOption(activity.getString(R.string.share_copy_title), R.mipmap.ic_copylink, -2, false));
            }
        }

        @Override
        public ShareItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so layout attributes on the item root are not applied from
            // the grid.
            return new ShareItemHolder(activity.getLayoutInflater().inflate(R.layout.view_share_item, null));
        }

        @Override
        public void onBindViewHolder(ShareItemHolder holder, int position) {
            final ShareOption shareOption = shareOptions.get(position);
            // A null or unnamed option renders as a blank cell, and the click handler ignores it
            // as well.
            if (shareOption == null || shareOption.name == null) {
                holder.imageView.setImageResource(0);
                holder.titleView.setText("");
                return;
            }
            holder.imageView.setImageResource(shareOption.iconRes);
            holder.titleView.setText(shareOption.name);
        }

        @Override
        public int getItemCount() {
            return shareOptions.size();
        }
    }

    /**
     * Registered on the activity in share(); each callback does nothing until a tap has created a
     * provider, and only the latest provider receives them.
     */
    private ShareActivityListener activityListener = new ShareActivityListener() {
        @Override
        public void onNewIntent(Intent data) {
            if (shareProvider != null) {
                shareProvider.onNewIntent(data);
            }
        }

        @Override
        public void onDestroy() {
            if (shareProvider != null) {
                shareProvider.dispose();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (shareProvider != null) {
                shareProvider.onActivityResult(requestCode, resultCode, data);
            }
        }
    };

    /**
     * Makes the QR bitmap off the main thread and sets it on the card's image view if that view
     * still exists.
     */
    private class QrCodeTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Weak, so a pending task does not keep a closed sheet's view alive; a cleared reference
         * skips the update.
         */
        private WeakReference<ImageView> imageViewRef;

        public QrCodeTask(ImageView imageView) {
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return createQrCode(strings);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            setQrBitmap(bitmap);
        }

        protected Bitmap createQrCode(String... value) {
            // Encodes only the first argument, as a 168 by 168 image.
            return CodeUtils.createImage(value[0], 168, 168, null);
        }

        protected void setQrBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            ImageView imageView = imageViewRef.get();
            if (imageView == null) {
                return;
            }
            imageView.setImageBitmap(bitmap);
        }
    }
}
