/*
 * Models one points-history entry and builds a list of them from the integralArray inside the
 * result object of JSON text, mapping each element with fastjson onto a fresh IntegralHistory.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralHistory {
	private String integralId;
	private String integralContent;
	private String integralTime;

	/**
	 * Returns an empty list for an empty array, and null when the text is not valid JSON or when
	 * result or integralArray is missing or of the wrong type; the receiver keeps its own fields
	 * untouched.
	 */
	public List<IntegralHistory> toParseList(String jsName) {
		List<IntegralHistory> IntegralHistorylist = new ArrayList<IntegralHistory>();
		try {
			JSONObject object = new JSONObject(jsName);
			JSONObject objectResult = object.getJSONObject("result");
			JSONArray customArrays = objectResult.getJSONArray("integralArray");
			if (null != customArrays
					&& !customArrays.equals("")
					&& !customArrays.equals("null")) {
				if (customArrays.length() > 0) {
					for (int i = 0; i < customArrays.length(); i++) {
						JSONObject jsonObject = customArrays.getJSONObject(i);
						// Element keys integralId, integralContent and integralTime fill the
						// matching setters; a missing key leaves its field null.
						IntegralHistory service = JSON.parseObject(jsonObject.toString(), IntegralHistory.class);
						IntegralHistorylist.add(service);
					}
				}
			}
		} catch (JSONException e) {
			IntegralHistorylist = null;
			return IntegralHistorylist;
		}
		return IntegralHistorylist;
	}

	public String getIntegralId() {
		return integralId;
	}

	public void setIntegralId(String integralId) {
		this.integralId = integralId;
	}

	public String getIntegralContent() {
		return integralContent;
	}

	public void setIntegralContent(String integralContent) {
		this.integralContent = integralContent;
	}

	public String getIntegralTime() {
		return integralTime;
	}

	public void setIntegralTime(String integralTime) {
		this.integralTime = integralTime;
	}
}
