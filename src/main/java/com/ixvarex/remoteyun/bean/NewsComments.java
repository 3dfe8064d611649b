/*
 * Holds one comment on a news item and converts result.commentArray into a list of them, using
 * org.json to locate the array and fastjson to bind each element by key name onto a new instance.
 * commentTime stays as text in the format received, so any ordering or reformatting for display is
 * left to the caller.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯评论。getNewsCommentList 的回复：result.commentArray[]
 * {commentUserPhoto, commentUserName, commentTime ("yyyy-MM-dd HH:mm:ss"), commentInfo}。
 */
public class NewsComments {

	String commentUserPhoto;
	String commentUserName;
	String commentTime;
	String commentInfo;

	public String getCommentUserPhoto() {
		return commentUserPhoto;
	}

	public void setCommentUserPhoto(String commentUserPhoto) {
		this.commentUserPhoto = commentUserPhoto;
	}

	public String getCommentUserName() {
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentInfo() {
		return commentInfo;
	}

	public void setCommentInfo(String commentInfo) {
		this.commentInfo = commentInfo;
	}

	/**
	 * Reads result.commentArray. An empty array gives an empty list; malformed text, or a missing
	 * result or commentArray, gives null.
	 */
	public List<NewsComments> toParseList(String jsonStr) {
		List<NewsComments> list = new ArrayList<NewsComments>();
		try {
			JSONObject resultObject = new JSONObject(jsonStr).getJSONObject("result");
			JSONArray array = resultObject.getJSONArray("commentArray");
			for (int i = 0; i < array.length(); i++) {
				// A non-object element makes getJSONObject throw, so one bad entry turns the whole
				// result into null rather than a shorter list.
				list.add(JSON.parseObject(array.getJSONObject(i).toString(), NewsComments.class));
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
}
