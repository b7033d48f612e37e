/*
 * Opens the IM user-info screen for a forum user or member through an implicit intent. The intent
 * uses the action ixdelin.action.goto and a URI built from the app_id string. Both methods show a
 * toast and return early when the im integer resource is 1001 or higher. They also catch any
 * exception thrown while building or starting the intent and show a toast instead.
 */
package com.ixdelin.mobile.module.forum.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Member;
import com.ixdelin.mobile.module.forum.models.User;

import org.json.JSONObject;

public class ImNavigator {
    public static void openUserIm(Context mContext, User mUser) {
        int version = mContext.getResources().getInteger(R.integer.im);
        if (version >= 1001) {
            ToastUtils.showToast(mContext, R.string.fragment_circle_no_im_module);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("ixdelin.action.goto");
            intent.setData(Uri.parse(mContext.getString(R.string.app_id) + "://module.im.userinfo"));
            // A User is sent as a hand-built JSON object with six fields, while a Member is
            // serialised whole with Gson; both go in the member_gson extra with formType 2.
            JSONObject userJson = new JSONObject();
            userJson.put("id", mUser.getId());
            userJson.put("background", mUser.getBackground());
            userJson.put("icon", mUser.getIcon());
            userJson.put("nickName", mUser.getTrueNickName());
            userJson.put("signature", mUser.getSignature());
            userJson.put("remarkName", mUser.getRemarkname());
            intent.putExtra("formType", 2);
            intent.putExtra("member_gson", userJson.toString());
            // If no installed component handles the intent, startActivity throws
            // ActivityNotFoundException, which ends up in the catch below.
            mContext.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(mContext, R.string.fragment_circle_no_im_module);
        }
    }

    public static void openMemberIm(Context mContext, Member member) {
        int version = mContext.getResources().getInteger(R.integer.im);
        if (version >= 1001) {
            ToastUtils.showToast(mContext, R.string.fragment_circle_no_im_module);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("ixdelin.action.goto");
            intent.setData(Uri.parse(mContext.getString(R.string.app_id) + "://module.im.userinfo"));
            intent.putExtra("member_gson", new Gson().toJson(member));
            intent.putExtra("formType", 2);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike openUserIm, this path logs the stack trace and shows the no-user-module
            // message.
            ToastUtils.showToast(mContext, R.string.search_user_toast_no_user_module);
        }
    }
}
