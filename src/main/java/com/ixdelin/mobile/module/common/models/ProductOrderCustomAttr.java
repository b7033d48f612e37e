package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A custom attribute of an order that the buyer fills in: its key and name, its type (1 text, 2 several
 * of the options, 3 one of the options), whether it is required, and its value. An attribute that only
 * the console fills in is shown to the user when userVisible is 1; notVisibleMemberLevels hides it from
 * those member levels.
 */
public class ProductOrderCustomAttr {
    private String key;
    private String name;
    private int type;
    private boolean required;
    private List<String> options;
    private List<String> value;
    private boolean onlyConsoleFillInSwitch;
    private int userVisible;
    private List<String> notVisibleMemberLevels;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public List<String> getOptions() {
        return options;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public boolean isOnlyConsoleFillInSwitch() {
        return onlyConsoleFillInSwitch;
    }

    public int getUserVisible() {
        return userVisible;
    }

    public List<String> getNotVisibleMemberLevels() {
        return notVisibleMemberLevels;
    }
}
