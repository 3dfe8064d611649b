/*
 * Represents a news item and parses the informationArray of JSON text into a list of them, with
 * fastjson turning each element into a new News through the setters. Implementing Serializable
 * lets a News go through Java object serialization, and its fields are all Strings, which
 * serialize as well.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News implements Serializable {
	private String	informationPhoto;
	/**
	 * infoIcon is separate from informationPhoto; each is filled only from its own key in an
	 * element.
	 */
	private String	infoIcon;
	private String	informationId;
	private String	informationTitle;
	private String	informationContent;
	private String	informationTime;

	/**
	 * Example: {"result":{"informationArray":[]}} returns an empty list, while text that is not
	 * JSON returns null. The returned list is new and unrelated to the receiver's fields.
	 */
	public List<News> toParse(String jsName) {
		List<News> courses = new ArrayList<News>();
		try {
			JSONObject object = new JSONObject(jsName);
			JSONObject objectResult = object.getJSONObject("result");
			JSONArray customArrays = objectResult.getJSONArray("informationArray");
			if (null != customArrays
					&& !customArrays.equals("")
					&& !customArrays.equals("null")) {
				if (customArrays.length() > 0) {
					for (int i = 0; i < customArrays.length(); i++) {
						JSONObject jsonObject = customArrays.getJSONObject(i);
						News service = JSON.parseObject(jsonObject.toString(), News.class);					
						courses.add(service);
					}
				}
			}
		} catch (JSONException e) {
			courses = null;
			return courses;
		}
		return courses;
	}

	public String getInformationPhoto() {
		return informationPhoto;
	}

	public void setInformationPhoto(String informationPhoto) {
		this.informationPhoto = informationPhoto;
	}

	public String getInformationId() {
		return informationId;
	}

	public void setInformationId(String informationId) {
		this.informationId = informationId;
	}

	public String getInformationTitle() {
		return informationTitle;
	}

	public void setInformationTitle(String informationTitle) {
		this.informationTitle = informationTitle;
	}

	public String getInformationContent() {
		return informationContent;
	}

	public void setInformationContent(String informationContent) {
		this.informationContent = informationContent;
	}

	public String getInformationTime() {
		return informationTime;
	}

	public void setInformationTime(String informationTime) {
		this.informationTime = informationTime;
	}

	public String getInfoIcon() {
		return infoIcon;
	}

	public void setInfoIcon(String infoIcon) {
		this.infoIcon = infoIcon;
	}
	
}
