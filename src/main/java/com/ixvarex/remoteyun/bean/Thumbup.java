package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件点赞人。getTumbupList 的回复：result.thumbupArray[]
 * {userPhoto, userName, thumbupTime ("yyyy-MM-dd HH:mm:ss")}。
 */
public class Thumbup {

	String userPhoto;
	String userName;
	String thumbupTime;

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

	public String getThumbupTime() {
		return thumbupTime;
	}

	public void setThumbupTime(String thumbupTime) {
		this.thumbupTime = thumbupTime;
	}

	/**
	 * Reads result.thumbupArray. An empty array gives an empty list; malformed text, or a missing
	 * result or thumbupArray, gives null.
	 */
	public List<Thumbup> toParse(String jsonStr) {
		List<Thumbup> list = new ArrayList<Thumbup>();
		try {
			JSONObject resultObject = new JSONObject(jsonStr).getJSONObject("result");
			JSONArray array = resultObject.getJSONArray("thumbupArray");
			for (int i = 0; i < array.length(); i++) {
				list.add(JSON.parseObject(array.getJSONObject(i).toString(), Thumbup.class));
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
}
