package com.ixdelin.mobile.module.business.models;

/**
 * The promotion line of a mall group in the cart: the promotion's label and text, what the user can do
 * next, and whether the group's amount meets it.
 */
public class Active {
    private int type;
    private String id;
    private String label;
    private String title;
    private String doWhat;
    private boolean satisfied;
    private int preferential;

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDoWhat(String doWhat) {
        this.doWhat = doWhat;
    }

    public boolean isSatisfied() {
        return satisfied;
    }

    public void setSatisfied(boolean satisfied) {
        this.satisfied = satisfied;
    }

    public void setPreferential(int preferential) {
        this.preferential = preferential;
    }
}
