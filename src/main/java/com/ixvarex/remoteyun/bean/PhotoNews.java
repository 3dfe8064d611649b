/*
 * Models one photo news entry and turns a JSON reply into a list of them. toParseList takes
 * result.photonewsArray, maps every element onto a new instance with fastjson, then sets
 * pictureList from that element's pictureArray when present.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoNews {
	String photonewId;
	String photonewTitle;
	String photonewPic;
	String photonewTime;
	/**
	 * Empty by default, so getPictureList returns an empty list for an entry whose list is never
	 * set.
	 */
	List<DaPicture> pictureList = new ArrayList<DaPicture>();
	
	String picUrl;
	String picDec;
	
	public List<PhotoNews> toParseList(String jsonStr) {
		List<PhotoNews> photoNewList = new ArrayList<PhotoNews>();
		try {
			JSONObject jo=new JSONObject(jsonStr);
			// 获得返回的Result数据json
			JSONObject jsonResult = jo.getJSONObject("result");
			// A missing result or photonewsArray raises JSONException, which is caught below and
			// leaves an empty list.
			JSONArray circleArrays = jsonResult.getJSONArray("photonewsArray");
			if (circleArrays != null && !circleArrays.equals("")
					&& !circleArrays.equals("null")
					&& circleArrays.length() > 0) {
				// Elements are added in array order, so the list keeps the reply's order.
				for (int i = 0; i < circleArrays.length(); i++) {
					JSONObject jsonObject = circleArrays.getJSONObject(i);
					PhotoNews circle = JSON.parseObject(
							jsonObject.toString(), PhotoNews.class);
					if (jsonObject.has("pictureArray")) {
						org.json.JSONArray imageJsonArray = jsonObject
								.getJSONArray("pictureArray");
						List<DaPicture> imageList = JSON.parseArray(
								imageJsonArray.toString(), DaPicture.class);
						circle.setPictureList(imageList);
					}
					photoNewList.add(circle);
				}
			}
		} catch (JSONException e) {
			// Errors are only printed; elements already parsed stay in the returned list.
			e.printStackTrace();
		}
		return photoNewList;
	}
	
	public String getPhotonewId() {
		return photonewId;
	}
	public void setPhotonewId(String photonewId) {
		this.photonewId = photonewId;
	}
	public String getPhotonewTitle() {
		return photonewTitle;
	}
	public void setPhotonewTitle(String photonewTitle) {
		this.photonewTitle = photonewTitle;
	}
	public String getPhotonewPic() {
		return photonewPic;
	}
	public void setPhotonewPic(String photonewPic) {
		this.photonewPic = photonewPic;
	}
	public String getPhotonewTime() {
		return photonewTime;
	}
	public void setPhotonewTime(String photonewTime) {
		this.photonewTime = photonewTime;
	}
	public List<DaPicture> getPictureList() {
		return pictureList;
	}
	public void setPictureList(List<DaPicture> pictureList) {
		this.pictureList = pictureList;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getPicDec() {
		return picDec;
	}
	public void setPicDec(String picDec) {
		this.picDec = picDec;
	}
}
