/*
 * Models one party style entry with its picture list and parses a JSON reply into such entries.
 * toParseList reads result.partyStyleArray, maps each element with fastjson and then fills
 * pictureList separately from the element's pictureArray as DaPicture objects.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyStyle {
	String partyStyleId;
	String partyStylePic;
	/**
	 * Starts as an empty list, so an entry whose list is never set still returns a non-null list.
	 */
	List<DaPicture> pictureList = new ArrayList<DaPicture>();
	String picId;
	String picUrl;
	String picDec;
	boolean isCanRemove;
	
	public List<PartyStyle> toParseList(String jsonStr) {
		List<PartyStyle> photoNewList = new ArrayList<PartyStyle>();
		try {
			JSONObject jo=new JSONObject(jsonStr);
			// 获得返回的Result数据json
			JSONObject jsonResult = jo.getJSONObject("result");
			JSONArray circleArrays = jsonResult.getJSONArray("partyStyleArray");
			if (circleArrays != null && !circleArrays.equals("")
					&& !circleArrays.equals("null")
					&& circleArrays.length() > 0) {
				for (int i = 0; i < circleArrays.length(); i++) {
					JSONObject jsonObject = circleArrays.getJSONObject(i);
					PartyStyle circle = JSON.parseObject(
							jsonObject.toString(), PartyStyle.class);
					// pictureArray is parsed on its own and replaces whatever list fastjson set; a
					// two-element pictureArray gives a pictureList of two DaPicture objects.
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
			// On a malformed reply the stack trace is printed and the entries parsed before the
			// failure are returned, an empty list at worst, never null.
			e.printStackTrace();
		}
		return photoNewList;
	}
	
	public boolean isCanRemove() {
		return isCanRemove;
	}
	public void setCanRemove(boolean isCanRemove) {
		this.isCanRemove = isCanRemove;
	}
	public String getPartyStyleId() {
		return partyStyleId;
	}
	public void setPartyStyleId(String partyStyleId) {
		this.partyStyleId = partyStyleId;
	}
	public String getPartyStylePic() {
		return partyStylePic;
	}
	public void setPartyStylePic(String partyStylePic) {
		this.partyStylePic = partyStylePic;
	}
	public List<DaPicture> getPictureList() {
		return pictureList;
	}
	public void setPictureList(List<DaPicture> pictureList) {
		this.pictureList = pictureList;
	}
	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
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
