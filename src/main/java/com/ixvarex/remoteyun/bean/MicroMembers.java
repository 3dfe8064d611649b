package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微圈成员。getFriendMembersList 的回复：result.microMemberArray[]
 * {friendId, friendName, friendPhoto, friendAddress, friendBirthday, friendPhone, friendSex, friendRelation}。
 * 列表经 Bundle 传递，所以可序列化。
 */
public class MicroMembers implements Serializable {

	String friendId;
	String friendName;
	String friendPhoto;
	String friendAddress;
	String friendBirthday;
	String friendPhone;
	String friendSex;
	String friendRelation;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendPhoto() {
		return friendPhoto;
	}

	public void setFriendPhoto(String friendPhoto) {
		this.friendPhoto = friendPhoto;
	}

	public String getFriendAddress() {
		return friendAddress;
	}

	public void setFriendAddress(String friendAddress) {
		this.friendAddress = friendAddress;
	}

	public String getFriendBirthday() {
		return friendBirthday;
	}

	public void setFriendBirthday(String friendBirthday) {
		this.friendBirthday = friendBirthday;
	}

	public String getFriendPhone() {
		return friendPhone;
	}

	public void setFriendPhone(String friendPhone) {
		this.friendPhone = friendPhone;
	}

	public String getFriendSex() {
		return friendSex;
	}

	public void setFriendSex(String friendSex) {
		this.friendSex = friendSex;
	}

	public String getFriendRelation() {
		return friendRelation;
	}

	public void setFriendRelation(String friendRelation) {
		this.friendRelation = friendRelation;
	}

	/**
	 * Reads result.microMemberArray. An empty array gives an empty list; malformed text, or a missing
	 * result or microMemberArray, gives null.
	 */
	public List<MicroMembers> toParse(String jsonStr) {
		List<MicroMembers> list = new ArrayList<MicroMembers>();
		try {
			JSONObject resultObject = new JSONObject(jsonStr).getJSONObject("result");
			JSONArray array = resultObject.getJSONArray("microMemberArray");
			for (int i = 0; i < array.length(); i++) {
				list.add(JSON.parseObject(array.getJSONObject(i).toString(), MicroMembers.class));
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
}
