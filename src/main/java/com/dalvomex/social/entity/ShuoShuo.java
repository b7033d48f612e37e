/*
 * Built by the client with setters before sending, or read back from the server by fromJSONObject
 * and fromJSONArray. The server-side fields objectId, photos, zanCount and createdAt have no
 * setters and are filled only from JSON. uploadedFiles are what the client sends, and photos are
 * the stored names that come back.
 */
package com.dalvomex.social.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post ("说说"): its text, link, place, tags, what it shares and its photos; friendCircle posts show in
 * the friends' circle.
 */
public class ShuoShuo {
	private String objectId;
	private String userId;
	private String content;
	private String link;
	/**
	 * -1 is the value both when no location was set and when none came back from the server.
	 */
	private double latitude = -1;
	private double longitude = -1;
	private JSONObject tags;
	private JSONObject share;
	private boolean friendCircle;
	/**
	 * Only the client sets this; fromJSONObject leaves it null.
	 */
	private UploadedFile[] uploadedFiles;
	/**
	 * Never null; it starts empty and fromJSONObject appends to it.
	 */
	private List<String> photos = new ArrayList<String>();
	private int zanCount;
	private long createdAt;

	public String getObjectId() {
		return objectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Takes longitude first, the same order as Service.checkLocation.
	 */
	public void setLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public JSONObject getTags() {
		return tags;
	}

	public void setTags(JSONObject tags) {
		this.tags = tags;
	}

	public JSONObject getShare() {
		return share;
	}

	public void setShare(JSONObject share) {
		this.share = share;
	}

	public boolean isFriendCircle() {
		return friendCircle;
	}

	public void setFriendCircle(boolean friendCircle) {
		this.friendCircle = friendCircle;
	}

	public UploadedFile[] getUploadedFiles() {
		return uploadedFiles;
	}

	/**
	 * Varargs; calling it with no arguments stores an empty array, not null.
	 */
	public void setUploadedFiles(UploadedFile... uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
	}

	// the names of its stored photos
	public List<String> getPhotos() {
		// Returns the list itself, so changes to it show in the post.
		return photos;
	}

	public int getZanCount() {
		return zanCount;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public static ShuoShuo fromJSONObject(JSONObject json) {
		ShuoShuo shuoShuo = new ShuoShuo();
		shuoShuo.objectId = json.optString("objectId", null);
		shuoShuo.userId = json.optString("userId", null);
		shuoShuo.content = json.optString("content", null);
		shuoShuo.link = json.optString("link", null);
		// A missing latitude or longitude becomes -1, the same as the unset default.
		shuoShuo.latitude = json.optDouble("latitude", -1);
		shuoShuo.longitude = json.optDouble("longitude", -1);
		shuoShuo.tags = json.optJSONObject("tags");
		shuoShuo.share = json.optJSONObject("share");
		// false when the field is missing.
		shuoShuo.friendCircle = json.optBoolean("friendCircle");
		JSONArray photos = json.optJSONArray("photos");
		// The null check lets a post without photos keep an empty list.
		for (int i = 0; photos != null && i < photos.length(); i++) {
			shuoShuo.photos.add(photos.optString(i));
		}
		// zanCount and createdAt are 0 when missing.
		shuoShuo.zanCount = json.optInt("zanCount");
		shuoShuo.createdAt = json.optLong("createdAt");
		return shuoShuo;
	}

	public static List<ShuoShuo> fromJSONArray(JSONArray jsonArray) {
		List<ShuoShuo> list = new ArrayList<ShuoShuo>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Keeps the server's order.
			list.add(fromJSONObject(jsonArray.optJSONObject(i)));
		}
		return list;
	}
}
