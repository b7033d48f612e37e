/*
 * Builds CustomAttrView rows from a list of ProductOrderCustomAttr into a LinearLayout, then
 * passes activity results to those rows, checks them and gathers their values. appendAttrViews and
 * setAttrViews both create rows through buildAttrViews. buildAttrViews skips an attribute based on
 * its console-only flag, user visibility, the view type, the validation mode and the logged-in
 * member's level. The attrViews list is the shared state: it is filled while building and read
 * later by onActivityResult, validateAttrs and collectAttrValues, so those calls see only the
 * views from the latest build.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;
import com.ixdelin.mobile.module.common.widget.CustomAttrView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 封装自定义属性视图的添加、验证和值收集逻辑。
 * 提供 appendAttrViews（追加模式）和 setAttrViews（替换模式）两种构建方式，
 * 内部统一通过 buildAttrViews 处理 CustomAttrView 的创建和会员等级过滤。
 */
public class CustomAttrViewManager {
    private Context context;
    /**
     * Rows created by the last build, in the order they were added; null until the first append or
     * set call.
     */
    private List<CustomAttrView> attrViews;

    public CustomAttrViewManager(Context context) {
        this.context = context;
    }

    /**
     * 将自定义属性视图动态添加到容器中
     * @param isFirstChild 为 true 时在容器顶部添加分割线
     */
    public void appendAttrViews(LinearLayout container, List<ProductOrderCustomAttr> attrs,
                                int viewType, boolean needValidate, boolean isFirstChild) {
        // Once the list exists, this branch reuses its rows instead of building from attrs. Each
        // view is detached from its LinearLayout parent and moved into container, so the attrs
        // argument is ignored here.
        if (attrViews != null) {
            //批量去变更属性时，需要使用之前的属性视图
            for (CustomAttrView v : attrViews) {
                View view = v.getView();
                ViewParent vp = view.getParent();
                if (vp != null) {
                    // A view can have only one parent, and addView throws IllegalStateException
                    // for a child that is still attached, so it is removed first; parents that are
                    // not a LinearLayout are left alone.
                    if (vp instanceof LinearLayout) {
                        ((LinearLayout) vp).removeView(view);
                    }
                }
                container.addView(view);
            }
            if (isFirstChild) {
                View divider = new View(context);
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(context.getResources().getColor(R.color.bg_main));
                // Index 0 puts the 1px divider above the moved rows, at the top of the container.
                container.addView(divider, 0);
            }
            return;
        }

        if (isFirstChild) {
            View divider = new View(context);
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(context.getResources().getColor(R.color.bg_main));
            container.addView(divider, 0);
        }
        // The list is created here only on the first append, so every later append takes the reuse
        // branch above.
        attrViews = new ArrayList<>();
        buildAttrViews(container, attrs, viewType, needValidate);
    }

    /**
     * 构建自定义属性视图并替换容器中的内容
     */
    public void setAttrViews(LinearLayout container, List<ProductOrderCustomAttr> attrs,
                             int viewType, boolean needValidate, boolean needDivider) {
        // Replace mode removes every existing child, including any old divider, before deciding
        // what to show.
        container.removeAllViews();
        // With no attributes the container is hidden and the list emptied; validateAttrs then
        // returns true and collectAttrValues returns null.
        if (attrs == null || attrs.isEmpty()) {
            if (attrViews != null) {
                attrViews.clear();
            }
            container.setVisibility(View.GONE);
            return;
        }

        if (attrViews == null) {
            attrViews = new ArrayList<>();
        } else {
            attrViews.clear();
        }
        container.setVisibility(View.VISIBLE);
        if (needDivider) {
            View divider = new View(context);
            // Unlike the 1px divider in append mode, this one is 10dp tall and is added at the
            // end, which makes it the first child because the container was just cleared.
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(context, 10.0F)));
            divider.setBackgroundColor(context.getResources().getColor(R.color.bg_main));
            container.addView(divider);
        }
        buildAttrViews(container, attrs, viewType, needValidate);
    }

    /**
     * 构建自定义属性视图并添加到容器中。
     * 统一处理已登录用户会员等级过滤和 CustomAttrView 创建的通用逻辑。
     */
    private void buildAttrViews(LinearLayout container, List<ProductOrderCustomAttr> attrs,
                                int viewType, boolean needValidate) {
        // The member level is read only for logged-in users. It stays 0 if the lookup or the int
        // cast throws.
        boolean isUnLogin = AccountManager.getInstance().isNotLoggedIn(context);
        int levelID = 0;
        if (!isUnLogin) {
            try {
                levelID = (int) AccountManager.getInstance().getMemberValue(context, "level", "id");
            } catch (Exception e) {
                // 无法读取会员等级时按 0 处理
            }
        }

        CustomAttrView customAttrView;
        // The index i given to CustomAttrView is the position in attrs, skipped entries included,
        // so the indices of the built rows can have gaps.
        for (int i = 0; i < attrs.size(); i++) {
            ProductOrderCustomAttr attr = attrs.get(i);
            if (attr == null) {
                continue;
            }

            // Console-only attributes with userVisible 0 are skipped for every view type.
            if (attr.isOnlyConsoleFillInSwitch()) {
                if (attr.getUserVisible() == 0) {
                    continue;
                }
            }

            // For console-only attributes, viewType 0 without validation skips them all. viewType
            // 0 with validation, and any other viewType, shows them only when they already hold at
            // least one value. Other attributes pass this block unchanged.
            if (viewType == 0) {
                if (needValidate) {
                    if (attr.isOnlyConsoleFillInSwitch()) {
                        if (attr.getValue() == null || attr.getValue().size() == 0) {
                            continue;
                        }
                    }
                } else {
                    if (attr.isOnlyConsoleFillInSwitch()) {
                        continue;
                    }
                }
            } else {
                if (attr.isOnlyConsoleFillInSwitch()) {
                    if (attr.getValue() == null || attr.getValue().size() == 0) {
                        continue;
                    }
                }
            }

            // Hidden levels are stored as strings, so the level is converted first; for example,
            // level 3 hides an attribute whose list contains "3". Logged-out users never go
            // through this filter.
            if (!isUnLogin && attr.getNotVisibleMemberLevels() != null && attr.getNotVisibleMemberLevels().size() > 0) {
                if (attr.getNotVisibleMemberLevels().contains(String.valueOf(levelID))) {
                    continue;
                }
            }

            customAttrView = new CustomAttrView(context, i, viewType, needValidate);
            container.addView(customAttrView.bindView(attr));
            attrViews.add(customAttrView);
        }
    }

    /**
     * 将 onActivityResult 回调分发给各自定义属性视图
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each built row receives every result, in build order.
        if (attrViews != null && attrViews.size() > 0) {
            for (CustomAttrView attrView : attrViews) {
                attrView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 验证自定义属性
     * @return true表示所有属性验证通过
     */
    public boolean validateAttrs(Context context) {
        // Stops at the first invalid row, shows its errorMessage as a toast and returns false; an
        // absent or empty list counts as valid.
        if (attrViews != null && attrViews.size() > 0) {
            for (CustomAttrView attrView : attrViews) {
                if (!attrView.isValid()) {
                    ToastUtils.showToast(context, attrView.errorMessage);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取自定义属性的值
     * @return LinkedHashMap<属性key, 属性值>，如果没有自定义属性则返回null
     */
    public LinkedHashMap<String, String> collectAttrValues() {
        if (attrViews != null && attrViews.size() > 0) {
            LinkedHashMap<String, String> attrValueMap = new LinkedHashMap<>();
            String attrValue;
            Gson gson = new Gson();
            for (CustomAttrView attrView : attrViews) {
                // Type 3 stores only the first value, or "" when there is none. Every other type
                // stores its whole value list as a Gson JSON array, for example ["a","b"].
                if (attrView.getType() == 3) {
                    List<String> valueList = attrView.attr.getValue();
                    if (valueList != null && valueList.size() > 0) {
                        attrValue = valueList.get(0);
                    } else {
                        attrValue = "";
                    }
                    // A duplicate key overwrites the earlier value but keeps its first position in
                    // the LinkedHashMap.
                    attrValueMap.put(attrView.attr.getKey(), attrValue);
                } else {
                    attrValue = gson.toJson(attrView.attr.getValue());
                    attrValueMap.put(attrView.attr.getKey(), attrValue);
                }
            }
            return attrValueMap;
        }
        return null;
    }
}
