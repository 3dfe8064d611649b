/*
 * Holds one registered user found among the phone's contacts, together with whether they are
 * already a friend, and converts result.contactArray into a list of them. org.json reaches the
 * array and fastjson binds each element onto a new instance by key name, so the receiver serves
 * only as a handle. friendRelation and contactSex stay as text, so callers compare them as
 * strings.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录中已注册的用户。sendPhoneContactsList 的回复：result.contactArray[]
 * {contactId, contactNickname, contactPhoto, contactPhone, contactAddress, contactBirthday, contactSex,
 * friendRelation ("0" 未添加，其他为已添加)}。列表经 Intent 传递，所以可序列化。
 */
public class PhoneFriend implements Serializable {

	String contactId;
	String contactNickname;
	String contactPhoto;
	String contactPhone;
	String contactAddress;
	String contactBirthday;
	String contactSex;
	String friendRelation;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactNickname() {
		return contactNickname;
	}

	public void setContactNickname(String contactNickname) {
		this.contactNickname = contactNickname;
	}

	public String getContactPhoto() {
		return contactPhoto;
	}

	public void setContactPhoto(String contactPhoto) {
		this.contactPhoto = contactPhoto;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public String getContactBirthday() {
		return contactBirthday;
	}

	public void setContactBirthday(String contactBirthday) {
		this.contactBirthday = contactBirthday;
	}

	public String getContactSex() {
		return contactSex;
	}

	public void setContactSex(String contactSex) {
		this.contactSex = contactSex;
	}

	public String getFriendRelation() {
		return friendRelation;
	}

	public void setFriendRelation(String friendRelation) {
		this.friendRelation = friendRelation;
	}

	/**
	 * Reads result.contactArray. An empty array gives an empty list; malformed text, or a missing
	 * result or contactArray, gives null.
	 */
	public List<PhoneFriend> toParseList(String jsonStr) {
		List<PhoneFriend> list = new ArrayList<PhoneFriend>();
		try {
			// A missing or non-object result throws JSONException here and the catch returns null,
			// so callers must tell null (a failed parse) apart from an empty list (no registered
			// contacts).
			JSONObject resultObject = new JSONObject(jsonStr).getJSONObject("result");
			JSONArray array = resultObject.getJSONArray("contactArray");
			for (int i = 0; i < array.length(); i++) {
				// A contact element that is not an object also throws, and the contacts already
				// added are discarded with the list.
				list.add(JSON.parseObject(array.getJSONObject(i).toString(), PhoneFriend.class));
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
}
