/*
 * Holds one MicroRing entry (id, name, attribution and member number, all as text) and converts
 * the microArray of JSON text into MicroRing objects with fastjson.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroRing {
	String microId;
	String microName;
	String microAttribution;
	/**
	 * memberNumber is a String, so any arithmetic on it needs the caller to parse it first.
	 */
	String memberNumber;

	public String getMicroId() {
		return microId;
	}

	public void setMicroId(String microId) {
		this.microId = microId;
	}

	public String getMicroName() {
		return microName;
	}

	public void setMicroName(String microName) {
		this.microName = microName;
	}

	public String getMicroAttribution() {
		return microAttribution;
	}

	public void setMicroAttribution(String microAttribution) {
		this.microAttribution = microAttribution;
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	/**
	 * Gives an empty list when microArray is empty and null on a JSONException, such as unreadable
	 * text or a missing result object; each element becomes a new instance, never this one.
	 */
	public List<MicroRing> toParse(String jsName) {
		List<MicroRing> microring = new ArrayList<MicroRing>();
		try {
			JSONObject object = new JSONObject(jsName);
			JSONObject objectResult = object.getJSONObject("result");
			JSONArray customArrays = objectResult.getJSONArray("microArray");
			if (null != customArrays && !customArrays.equals("")
					&& !customArrays.equals("null")) {
				if (customArrays.length() > 0) {
					for (int i = 0; i < customArrays.length(); i++) {
						JSONObject jsonObject = customArrays.getJSONObject(i);
						MicroRing service = JSON.parseObject(
								jsonObject.toString(), MicroRing.class);
						microring.add(service);
					}
				}
			}
		} catch (JSONException e) {
			microring = null;
			return microring;
		}
		return microring;
	}
}
