/*
 * Decides, from the login token and a board's or banner's entry flags, whether opening it shows
 * the login dialog, asks the user to follow it first, or goes straight to NewBoardActivity with
 * the board id in the "intent_key_board_id" extra. Both static methods run the same three-way
 * branch, one for a Board and one for a Banner. Login state is read from AccountManager's token at
 * each check rather than cached. Following goes through ForumApi.joinBoard, and the screen opens
 * only after that call succeeds.
 */
package com.ixdelin.mobile.module.forum.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.NewBoardActivity;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.models.Banner;
import com.ixdelin.mobile.module.forum.models.Board;

import okhttp3.ResponseBody;

public class BoardNavigator {

    /**
     * An empty or null token counts as logged out, since TextUtils.isEmpty is true for both. The
     * first branch catches a logged-out user when isNotRegisterInBoard is false, and the second
     * covers any logged-in user. The third is left only for a logged-out user whose
     * isNotRegisterInBoard is true.
     */
    public static void navigateToBoard(final Context context, final Board board) {
        // 当前不在社团，并且不允许任何人进社团，需要先登录
        if (!board.isNotRegisterInBoard() && TextUtils.isEmpty(AccountManager.getInstance().getToken(context))) {
            LoginDialog.showLoginDialog(context);
        } else if (!TextUtils.isEmpty(AccountManager.getInstance().getToken(context))) { // 已经登陆
            if (board.isAttentionIn() && !board.isAttentionBoard()) { // 没有关注需要先关注
                // Shown only when isAttentionIn is set and the user has not yet followed the
                // board. The cancel button has no listener, so declining just closes the dialog
                // and nothing opens.
                new AlertDialog.Builder(context)
                        .setTitle(null)
                        .setMessage(R.string.activity_board_info_follow_can_into)
                        .setPositiveButton(R.string.activity_board_info_dialog_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ForumApi.getInstance().joinBoard(board.getId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody responseBody) {
                                            // Marks the local Board object as followed, so a later
                                            // call with the same object skips the follow dialog
                                            // and opens the board directly.
                                            board.setAttentionBoard(true);
                                            Intent intent = new Intent(context, NewBoardActivity.class);
                                            intent.putExtra("intent_key_board_id", board.getId());
                                            context.startActivity(intent);
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                            // A failed join leaves the board unfollowed and
                                            // unopened; the user only sees a toast.
                                            ToastUtils.showToast(
                                                context,
                                                R.string.activity_board_info_into_board_failed);
                                        }
                                    });
                                }
                        }).
                        setNegativeButton(R.string.activity_board_info_dialog_cancel, null).
                        show();
            } else { // 已经关注或不需要关注,或已经在社团, 跳转
                Intent intent = new Intent(context, NewBoardActivity.class);
                intent.putExtra("intent_key_board_id", board.getId());
                context.startActivity(intent);
            }
        } else { // 未登录
            // Here the token is empty and isNotRegisterInBoard is true, because the first branch
            // did not match. The second operand is therefore false, and only isAttentionIn
            // decides: a board that needs following sends the user to log in, and any other opens
            // without login.
            if (board.isAttentionIn() || !board.isNotRegisterInBoard()) { // 需要关注或已经在社团,登陆
                LoginDialog.showLoginDialog(context);
            } else { // 不需要关注
                Intent intent = new Intent(context, NewBoardActivity.class);
                intent.putExtra("intent_key_board_id", board.getId());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Same decision as navigateToBoard, applied to a Banner. The banner's getId goes both to
     * joinBoard and to NewBoardActivity as the board id.
     */
    public static void navigateToBanner(final Context context, final Banner banner) {
        // 当前不在社团，并且不允许任何人进入
        if (!banner.isNotRegisterInBoard() && TextUtils.isEmpty(AccountManager.getInstance().getToken(context))) {
            LoginDialog.showLoginDialog(context);
        } else if (!TextUtils.isEmpty(AccountManager.getInstance().getToken(context))) {
            if (banner.isAttentionIn() && !banner.isAttentionBoard()) {
                new AlertDialog.Builder(context)
                        .setTitle(null)
                        .setMessage(R.string.activity_board_info_follow_can_into)
                        .setPositiveButton(R.string.activity_board_info_dialog_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ForumApi.getInstance().joinBoard(banner.getId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody responseBody) {
                                            // Marks the Banner as followed before launching, as
                                            // the Board path does.
                                            banner.setAttentionBoard(true);
                                            Intent intent = new Intent(context, NewBoardActivity.class);
                                            intent.putExtra("intent_key_board_id", banner.getId());
                                            context.startActivity(intent);
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                            ToastUtils.showToast(context, R.string.activity_board_info_into_board_failed);
                                        }
                                    });
                                }
                            }).
                        setNegativeButton(R.string.activity_board_info_dialog_cancel, null).
                        show();
            } else {
                Intent intent = new Intent(context, NewBoardActivity.class);
                intent.putExtra("intent_key_board_id", banner.getId());
                context.startActivity(intent);
            }
        } else {
            // As in the board path, reaching here means the token is empty and
            // isNotRegisterInBoard is true, so only isAttentionIn chooses between the login dialog
            // and opening the board.
            if (banner.isAttentionIn() || !banner.isNotRegisterInBoard()) {
                LoginDialog.showLoginDialog(context);
            } else {
                Intent intent = new Intent(context, NewBoardActivity.class);
                intent.putExtra("intent_key_board_id", banner.getId());
                context.startActivity(intent);
            }
        }
    }
}
