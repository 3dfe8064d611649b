/*
 * Holds the title, source, time, comment count and link of a single news item and reads them from
 * the result object of JSON text with fastjson.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetail {
	String	informationTitle;
	String	informationFrom;
	String	informationTime;
	String	commentNum;
	String	informationUrl;

	public String getInformationTitle() {
		return informationTitle;
	}

	public void setInformationTitle(String informationTitle) {
		this.informationTitle = informationTitle;
	}

	public String getInformationFrom() {
		return informationFrom;
	}

	public void setInformationFrom(String informationFrom) {
		this.informationFrom = informationFrom;
	}

	public String getInformationTime() {
		return informationTime;
	}

	public void setInformationTime(String informationTime) {
		this.informationTime = informationTime;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getInformationUrl() {
		return informationUrl;
	}

	public void setInformationUrl(String informationUrl) {
		this.informationUrl = informationUrl;
	}

	/**
	 * Unlike the list parsers, this does not return null on these failures. A missing result,
	 * handled by optJSONObject, or text that is not JSON gives a fresh NewsDetail with every field
	 * null. Otherwise fastjson builds the returned instance from result's keys, and the receiver
	 * is left unchanged.
	 */
	public NewsDetail toParse(String jsName) {
		NewsDetail result = new NewsDetail();
		try {
			JSONObject object = new JSONObject(jsName);
			JSONObject objectResult = object.optJSONObject("result");

			if (null != objectResult && !objectResult.equals("") && !objectResult.equals("null")) {
				result = JSON.parseObject(objectResult.toString(), NewsDetail.class);
			}
			
		} catch (JSONException e) {
			return result;
		}
		return result;
	}

}
