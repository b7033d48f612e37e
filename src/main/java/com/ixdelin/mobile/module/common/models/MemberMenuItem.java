/*
 * A plain mutable bean for one menu entry. Each field has a getter and a setter, and none is
 * checked or derived, so the entry can be filled field by field. A field never set keeps Java's
 * default: null for the strings and the list, false for the flags and 0 for type.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.ArrayList;

/**
 * An entry of the member menu (res/raw/custom): its icon, names, page, and the member levels it hides from.
 */
public class MemberMenuItem {
    private String icon;
    private String name;
    private String oname;
    private String page;
    private boolean visible;
    private boolean split;
    private int type;
    /**
     * Null, not empty, until setLevelBlackName runs, so a lookup of a level in it needs a null
     * check first.
     */
    private ArrayList<Integer> levelBlackName;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOname() {
        return oname;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSplit() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Hands out the stored list itself, so changes a caller makes to it change this entry.
     */
    public ArrayList<Integer> getLevelBlackName() {
        return levelBlackName;
    }

    public void setLevelBlackName(ArrayList<Integer> levelBlackName) {
        this.levelBlackName = levelBlackName;
    }
}
