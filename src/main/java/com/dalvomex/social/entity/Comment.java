/*
 * Holds fields that come only from the server: there are no setters, and instances are built only
 * by fromJSONArray.
 */
package com.dalvomex.social.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A comment on a post, or a like (zan), which has no content.
 */
public class Comment {
	private String objectId;
	private String shuoId;
	private String userId;
	private String content;
	private long createdAt;

	public String getObjectId() {
		return objectId;
	}

	public String getShuoId() {
		return shuoId;
	}

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public static List<Comment> fromJSONArray(JSONArray jsonArray) {
		List<Comment> list = new ArrayList<Comment>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			Comment comment = new Comment();
			// A null default keeps absent fields null rather than empty strings.
			comment.objectId = json.optString("objectId", null);
			comment.shuoId = json.optString("shuoId", null);
			comment.userId = json.optString("userId", null);
			comment.content = json.optString("content", null);
			// createdAt is 0 when the answer has no such field.
			comment.createdAt = json.optLong("createdAt");
			list.add(comment);
		}
		return list;
	}
}
