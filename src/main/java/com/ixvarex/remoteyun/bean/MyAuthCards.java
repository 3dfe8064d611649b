/*
 * Holds one authorization-code entry and turns a reply's result.authArray into a list of them.
 * toParseList uses org.json to reach the array and fastjson to bind each element's keys onto a
 * fresh instance, so the receiver is only a handle whose own fields are neither read nor changed.
 * Every field is kept as text, including the effective date and the overdue flag, so callers parse
 * or compare them as strings.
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
 * 我的授权码。getSpecificAuthsList 的回复：result.authArray[]
 * {customerId, customerName, customerPhoto, authCode, authTitle, authTime, authEffectiveTime ("yyyy-MM-dd…"),
 * isOverdue ("0" 使用中，其他为已过期)}。经 Bundle 传递，所以可序列化。
 */
public class MyAuthCards implements Serializable {

	String customerId;
	String customerName;
	String customerPhoto;
	String authCode;
	String authTitle;
	String authTime;
	String authEffectiveTime;
	String isOverdue;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerPhoto() {
		return customerPhoto;
	}

	public void setCustomerPhoto(String customerPhoto) {
		this.customerPhoto = customerPhoto;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAuthTitle() {
		return authTitle;
	}

	public void setAuthTitle(String authTitle) {
		this.authTitle = authTitle;
	}

	public String getAuthTime() {
		return authTime;
	}

	public void setAuthTime(String authTime) {
		this.authTime = authTime;
	}

	public String getAuthEffectiveTime() {
		return authEffectiveTime;
	}

	public void setAuthEffectiveTime(String authEffectiveTime) {
		this.authEffectiveTime = authEffectiveTime;
	}

	public String getIsOverdue() {
		return isOverdue;
	}

	public void setIsOverdue(String isOverdue) {
		this.isOverdue = isOverdue;
	}

	/**
	 * Reads result.authArray. An empty array gives an empty list; malformed text, or a missing
	 * result or authArray, gives null.
	 */
	public List<MyAuthCards> toParseList(String jsonStr) {
		List<MyAuthCards> list = new ArrayList<MyAuthCards>();
		try {
			// getJSONObject throws JSONException when result is missing or is not an object, which
			// jumps straight to the catch and discards the empty list.
			JSONObject resultObject = new JSONObject(jsonStr).getJSONObject("result");
			JSONArray array = resultObject.getJSONArray("authArray");
			for (int i = 0; i < array.length(); i++) {
				// Each element is re-serialized and bound by fastjson, so a key missing from an
				// element leaves that field null; an element that is not an object makes
				// getJSONObject throw, and the whole call yields null even if earlier cards were
				// read.
				list.add(JSON.parseObject(array.getJSONObject(i).toString(), MyAuthCards.class));
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
}
