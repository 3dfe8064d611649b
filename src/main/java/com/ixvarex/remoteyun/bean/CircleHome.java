/*
 * Holds one post for the home feed (text, link preview, time and pictures) and parses a response
 * into a list of them. toParseList reads "result" then "circleInfoArray", fastjson binds each
 * element's plain fields, and the element's "pictureArray", if present, is parsed separately into
 * CirclePic objects and attached.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  云通信首页展示bean
 */
public class CircleHome {

	private String circleInfoId;// 云通信Id

    private String sendType;// 发布类型

    private String releaseContent;// 文字内容

    private String releaseUrl;// 链接

    private String linkTitle;// 链接名称

    private String linkPhoto;// 链接图片

    private String releaseTime;// 发布时间
	
	/**
	 * Starts as an empty list, so a post parsed without "pictureArray" keeps an empty list unless
	 * setCirclePics replaces it.
	 */
	private List<CirclePic> circlePics = new ArrayList<CirclePic>(); //图片列表

    public String getCircleInfoId() {
        return circleInfoId;
    }

    public void setCircleInfoId(String circleInfoId) {
        this.circleInfoId = circleInfoId;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getReleaseContent() {
        return releaseContent;
    }

    public void setReleaseContent(String releaseContent) {
        this.releaseContent = releaseContent;
    }

    public String getReleaseUrl() {
        return releaseUrl;
    }

    public void setReleaseUrl(String releaseUrl) {
        this.releaseUrl = releaseUrl;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkPhoto() {
        return linkPhoto;
    }

    public void setLinkPhoto(String linkPhoto) {
        this.linkPhoto = linkPhoto;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public List<CirclePic> getCirclePics() {
        return circlePics;
    }

    public void setCirclePics(List<CirclePic> circlePics) {
        this.circlePics = circlePics;
    }

    /**
	 * 
	 * @Description:解析jsonStr为List<CircleHome>
	 * @param jsonStr
	 * @return 返回类型
	 */
	public List<CircleHome> toParseList(String jsonStr) {
		// An empty array gives an empty list; malformed text, or a missing "result" or
		// "circleInfoArray", gives null through the catch.
		List<CircleHome> circles = new ArrayList<CircleHome>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject resultObject = jsonObject
					.getJSONObject("result");

			JSONArray circleArrays = resultObject
					.getJSONArray("circleInfoArray");
			if(circleArrays != null && !circleArrays.equals("")
                    && !circleArrays.equals("null") && circleArrays.length() > 0){
                for (int i = 0; i < circleArrays.length(); i++) { // 遍历云通信列表

                    JSONObject jsonObject1 = circleArrays.getJSONObject(i);
                    // fastjson skips keys that have no matching setter, so "pictureArray" is not
                    // bound here and needs the explicit step below.
                    CircleHome circle = JSON.parseObject(
                            jsonObject1.toString(), CircleHome.class);
                    // 得到某个云通信所有的图片
                    if (jsonObject1.has("pictureArray")) {
                        // A "pictureArray" that is present but is not an array makes getJSONArray
                        // throw, so one bad post turns the whole result into null.
                        JSONArray imageJsonArray = jsonObject1
                                .getJSONArray("pictureArray");
                        // Each picture object is bound by its "picUrl" key; for example,
                        // [{"picUrl":"a.jpg"}] becomes one CirclePic whose getPicUrl returns
                        // "a.jpg".
                        List<CirclePic> imageList = JSON.parseArray(
                                imageJsonArray.toString(), CirclePic.class);
                        circle.setCirclePics(imageList);
                    }
                    circles.add(circle);
                }
            }

		} catch (JSONException e) {
			circles = null;
		}
		return circles;
	}
	


}
