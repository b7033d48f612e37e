package com.ixdelin.mobile.module.common.util;

import java.util.Comparator;

import com.github.promeg.pinyinhelper.Pinyin;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelItem;

/**
 * Orders wheel items case-insensitively by a key converted from each item's name.
 */
public class WheelItemComparator implements Comparator {

    @Override
    public int compare(Object obj, Object obj2) {
        return compareItems((WheelItem) obj, (WheelItem) obj2);
    }

    public int compareItems(WheelItem wheelItem, WheelItem wheelItem2) {
        String sortKey = (wheelItem == null || wheelItem.name == null || wheelItem.name.length() < 1) ? "" : Pinyin.toPinyin(wheelItem.name, "");
        String otherSortKey = (wheelItem2 == null || wheelItem2.name == null || wheelItem2.name.length() < 1) ? "" : Pinyin.toPinyin(wheelItem2.name, "");
        return sortKey.compareToIgnoreCase(otherSortKey);
    }
}
