/*
 * Chained paging and sort options; each setter returns this, e.g.
 * defaultConstraint().setPage(2).setSort(SORT_BY_ZANS, false). The defaults are page 0, sorted by
 * time, descending (asc false), and no tags.
 */
package com.dalvomex.social.entity;

import org.json.JSONObject;

/**
 * Which page of a list, in which order, and the tags its posts must carry.
 */
public class Constraint {
	public static final int SORT_BY_TIME = 0;
	public static final int SORT_BY_ZANS = 1;

	private int page;
	private int sort = SORT_BY_TIME;
	private boolean asc;
	private JSONObject tags;

	public static Constraint defaultConstraint() {
		return new Constraint();
	}

	public int getPage() {
		return page;
	}

	public Constraint setPage(int page) {
		this.page = page;
		return this;
	}

	public int getSort() {
		return sort;
	}

	/**
	 * The sort key and its direction are always set together.
	 */
	public Constraint setSort(int sort, boolean asc) {
		this.sort = sort;
		this.asc = asc;
		return this;
	}

	public boolean isAsc() {
		return asc;
	}

	public JSONObject getTags() {
		return tags;
	}

	public Constraint setTags(JSONObject tags) {
		this.tags = tags;
		return this;
	}
}
