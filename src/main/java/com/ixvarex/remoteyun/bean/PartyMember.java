/*
 * Holds one member record of text fields and turns a JSON reply into a list of such records.
 * toParse reads result.partyMemberArray and lets fastjson map each element's keys onto a new
 * instance through its setters. A failure in the org.json steps makes toParse return null instead
 * of a list.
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
 * Serializable, so a whole record can go through Java object serialization; every field is a
 * String.
 */
public class PartyMember implements Serializable{
	String partymemberId;
	String partymemberName;
	String partymemberPhoto;
	String partymemberChatId;
	String partymemberAddress;
	String partymemberPhone;
	String partymemberSex;
	String partymemberBirthday;
	String partymemberRelation;
	public PartyMember(){
		
	}
	public String getPartymemberId() {
		return partymemberId;
	}
	public void setPartymemberId(String partymemberId) {
		this.partymemberId = partymemberId;
	}
	public String getPartymemberName() {
		return partymemberName;
	}
	public void setPartymemberName(String partymemberName) {
		this.partymemberName = partymemberName;
	}
	public String getPartymemberPhoto() {
		return partymemberPhoto;
	}
	public void setPartymemberPhoto(String partymemberPhoto) {
		this.partymemberPhoto = partymemberPhoto;
	}
	public String getPartymemberChatId() {
		return partymemberChatId;
	}
	public void setPartymemberChatId(String partymemberChatId) {
		this.partymemberChatId = partymemberChatId;
	}
	public String getPartymemberAddress() {
		return partymemberAddress;
	}
	public void setPartymemberAddress(String partymemberAddress) {
		this.partymemberAddress = partymemberAddress;
	}
	public String getPartymemberPhone() {
		return partymemberPhone;
	}
	public void setPartymemberPhone(String partymemberPhone) {
		this.partymemberPhone = partymemberPhone;
	}
	public String getPartymemberSex() {
		return partymemberSex;
	}
	public void setPartymemberSex(String partymemberSex) {
		this.partymemberSex = partymemberSex;
	}
	public String getPartymemberBirthday() {
		return partymemberBirthday;
	}
	public void setPartymemberBirthday(String partymemberBirthday) {
		this.partymemberBirthday = partymemberBirthday;
	}
	public String getPartymemberRelation() {
		return partymemberRelation;
	}
	public void setPartymemberRelation(String partymemberRelation) {
		this.partymemberRelation = partymemberRelation;
	}
	/**
	 * Example: {"result":{"partyMemberArray":[{"partymemberId":"7","partymemberName":"A"}]}}
	 * yields a one-item list whose id is "7", and an empty array yields an empty list; this
	 * instance's own fields are neither read nor changed.
	 */
	public List<PartyMember> toParse(String jsonStr) {
		List<PartyMember> partymember = new ArrayList<PartyMember>();
		try {
			JSONObject jo=new JSONObject(jsonStr);
			// 获得返回的Result数据json
			JSONObject jsonResult = jo.getJSONObject("result");
			// getJSONArray throws JSONException when result lacks partyMemberArray or holds a
			// non-array there, as getJSONObject does when result itself is missing; both end in
			// the null return.
			JSONArray customArrays = jsonResult.getJSONArray("partyMemberArray");
			if (customArrays != null && !customArrays.equals("")
					&& !customArrays.equals("null")
					&& customArrays.length() > 0) {
				for (int i = 0; i < customArrays.length(); i++) {
					JSONObject jsonObject = customArrays.getJSONObject(i);
					PartyMember service = JSON.parseObject(
							jsonObject.toString(), PartyMember.class);
					partymember.add(service);
				}
			}
		} catch (JSONException e) {
			// Null, not an empty list, signals a malformed reply, so callers must check for it
			// before iterating.
			return null;
		}
		return partymember;
	}
}
