package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件评论。getCommentList 的回复：result.commentArray[]
 * {userPhoto, userName, commentTime ("yyyy-MM-dd HH:mm:ss"), commentDes, commentRatting (整数文本)}。
 */
public class CourseComment {

	String userPhoto;
	String userName;
	String commentTime;
	String commentDes;
	String commentRatting;

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentDes() {
		return commentDes;
	}

	public void setCommentDes(String commentDes) {
		this.commentDes = commentDes;
	}

	public String getCommentRatting() {
		return commentRatting;
	}

	public void setCommentRatting(String commentRatting) {
		this.commentRatting = commentRatting;
	}

	/**
	 * Reads result.commentArray. An empty array gives an empty list; malformed text, or a missing
	 * result or commentArray, gives null.
	 */
	public List<CourseComment> toParse(String jsonStr) {
		List<CourseComment> list = new ArrayList<CourseComment>();
		try {
			JSONObject resultObject = new JSONObject(jsonStr).getJSONObject("result");
			JSONArray array = resultObject.getJSONArray("commentArray");
			for (int i = 0; i < array.length(); i++) {
				list.add(JSON.parseObject(array.getJSONObject(i).toString(), CourseComment.class));
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
}
