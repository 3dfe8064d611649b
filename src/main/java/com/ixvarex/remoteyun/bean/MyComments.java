/*
 * Holds the five string fields of a comment entry and parses the myCommentArray of JSON text into
 * MyComments objects. Each element is turned back into text and bound by fastjson through the
 * setters.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyComments {
	String commentId;
	String commentDec;
	String subordinateId;
	String commentPhoto;
	String commentTitle;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentDec() {
		return commentDec;
	}

	public void setCommentDec(String commentDec) {
		this.commentDec = commentDec;
	}

	public String getSubordinateId() {
		return subordinateId;
	}

	public void setSubordinateId(String subordinateId) {
		this.subordinateId = subordinateId;
	}

	public String getCommentPhoto() {
		return commentPhoto;
	}

	public void setCommentPhoto(String commentPhoto) {
		this.commentPhoto = commentPhoto;
	}

	public String getCommentTitle() {
		return commentTitle;
	}

	public void setCommentTitle(String commentTitle) {
		this.commentTitle = commentTitle;
	}

	/**
	 * The list the caller gets is new on each call and independent of the receiver. An empty
	 * myCommentArray yields an empty list, while invalid JSON or a missing result or
	 * myCommentArray yields null, so callers need a null check before reading the size.
	 */
	public List<MyComments> toParseList(String jsName) {
		List<MyComments> myComments = new ArrayList<MyComments>();
		try {
			JSONObject object = new JSONObject(jsName);
			JSONObject objectResult = object.getJSONObject("result");
			JSONArray myCommentsArrays = objectResult
					.getJSONArray("myCommentArray");
			if (null != myCommentsArrays
					&& !myCommentsArrays.equals("")
					&& !myCommentsArrays.equals("null")) {
				if (myCommentsArrays.length() > 0) {
					for (int i = 0; i < myCommentsArrays.length(); i++) {
						JSONObject jsonObject = myCommentsArrays
								.getJSONObject(i);
						// Keys missing from an element leave their field null.
						MyComments comment = JSON.parseObject(
								jsonObject.toString(), MyComments.class);
						myComments.add(comment);
					}
				}
			}
		} catch (JSONException e) {
			myComments = null;
			return myComments;
		}
		return myComments;
	}
}
