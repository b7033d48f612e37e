package com.ixdelin.mobile.module.common.util;

import android.content.Context;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.MemberMenuItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member menu config utilities
 */
public class MemberMenuConfig {
    private static ArrayList<MemberMenuItem> memberMenuItems;
    private static boolean hasVoucher;
    private static boolean hasMVoucher;

    /**
     * Load member menu item
     *
     * @param context Context
     * @return the member menu items
     */
    public static ArrayList<MemberMenuItem> loadMemberMenu(Context context) {
        if (MemberMenuConfig.memberMenuItems == null) {
            MemberMenuConfig.memberMenuItems = new ArrayList<>();
        } else {
            return memberMenuItems;
        }

        String menuString = StreamUtils.readString(context.getResources().openRawResource(R.raw.custom));
        try {
            JSONObject menuObject = new JSONObject(menuString);
            JSONArray menuArray = menuObject.getJSONArray("member_menu");
            for (int i = 0; i < menuArray.length(); ++i) {
                MemberMenuItem memberMenuItem = new MemberMenuItem();
                memberMenuItem.setIcon(menuArray.getJSONObject(i).getString("icon"));
                memberMenuItem.setName(menuArray.getJSONObject(i).getString("name"));
                memberMenuItem.setOname(menuArray.getJSONObject(i).getString("oname"));
                memberMenuItem.setPage(menuArray.getJSONObject(i).getString("page"));
                if (memberMenuItem.getPage().equals("voucher")) hasVoucher = true;
                if (memberMenuItem.getPage().equals("mvoucher")) hasMVoucher = true;
                memberMenuItem.setVisible(menuArray.getJSONObject(i).getBoolean("visible"));
                memberMenuItem.setSplit(menuArray.getJSONObject(i).getBoolean("split"));
                memberMenuItem.setType(menuArray.getJSONObject(i).optInt("type"));

                if (menuArray.getJSONObject(i).has("memberLevelHide")) {//判断该功能是否隐藏对应等级的用户
                    JSONArray levelBlackName = menuArray.getJSONObject(i).getJSONArray("memberLevelHide");
                    if (levelBlackName.length() > 0) {
                        ArrayList<Integer> levelBlack = new ArrayList<>();
                        for (int j = 0; j < levelBlackName.length(); j++) {
                            levelBlack.add(levelBlackName.getInt(j));
                        }
                        memberMenuItem.setLevelBlackName(levelBlack);
                    }
                }

                MemberMenuConfig.memberMenuItems.add(memberMenuItem);
            }

            return MemberMenuConfig.memberMenuItems;
        } catch (Exception e) {
            memberMenuItems.clear();
            return memberMenuItems;
        }
    }

    public static boolean isVoucherEnabled(){
        return hasVoucher;
    }

    public static boolean isMVoucherEnabled(){ return hasMVoucher; }
}
