/*
 * Compares WheelItem objects by the pinyin of their names, ignoring case, through a raw
 * Comparator. Null items and null or empty names use "" as their key and so sort first.
 */
package com.ixdelin.mobile.module.common.util;

import java.util.Comparator;

import com.github.promeg.pinyinhelper.Pinyin;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelItem;

/**
 * Orders wheel items case-insensitively by a key converted from each item's name.
 */
public class WheelItemComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        // The raw Comparator casts both arguments, so anything that is not a WheelItem throws
        // ClassCastException.
        return compareItems((WheelItem) first, (WheelItem) second);
    }

    public int compareItems(WheelItem item, WheelItem otherItem) {
        // The converted syllables are joined with no separator, so names with several characters
        // are compared as one continuous string.
        String sortKey = (item == null || item.name == null || item.name.length() < 1) ? "" : Pinyin.toPinyin(item.name, "");
        String otherSortKey = (otherItem == null || otherItem.name == null || otherItem.name.length() < 1) ? "" : Pinyin.toPinyin(otherItem.name, "");
        return sortKey.compareToIgnoreCase(otherSortKey);
    }
}
