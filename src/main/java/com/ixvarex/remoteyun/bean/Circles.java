/*
 * Holds a full community post (author, content, link preview, like and comment counts, plus
 * pictures, likers and comments) and parses it from server responses. toParseList handles a feed
 * under "result"."circleInfoArray", while toParseDetails handles a single post that is the
 * "result" object itself. Both bind the plain fields with fastjson and then parse "pictureArray",
 * "praiseUserArray" and "commentArray" separately, each into its own list type, replacing the
 * default empty lists.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Circles
 * @Description:云通信列表
 */
public class Circles {

	String circleInfoId;// 云通信Id

	String userId;// 云通信人Id

	String userName;// 云通信人姓名

	String userPhoto;// 云通信人头像

	String releaseContent;// 云通信人文字内容

	String releaseUrl;// 发布链接

	String linkTitle;// 链接名称

	String linkPhoto;// 链接图片

	String releaseTime;// 云通信发布时间

	/**
	 * Kept as text exactly as the server sends it; nothing here converts it.
	 */
	String praiseState;// 点赞状态

	/**
	 * Like commentNum, this is a String, so any arithmetic on it needs parsing by the caller.
	 */
	String praiseNum;// 点赞数量

	String commentNum;// 评论数量

	/**
	 * These three lists start empty, so a post that lacks the matching array key keeps an empty
	 * list rather than null.
	 */
	List<CirclePic> circlePics = new ArrayList<CirclePic>(); // 云通信图片列表

	List<CirclePraise> circlePraises = new ArrayList<CirclePraise>(); // 云通信点赞头像列表

	List<CircleComments> circleComments = new ArrayList<CircleComments>(); // 云通信评论列表

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getCircleInfoId() {
		return circleInfoId;
	}

	public void setCircleInfoId(String circleInfoId) {
		this.circleInfoId = circleInfoId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getPraiseState() {
		return praiseState;
	}

	public void setPraiseState(String praiseState) {
		this.praiseState = praiseState;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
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

	public List<CirclePraise> getCirclePraises() {
		return circlePraises;
	}

	public void setCirclePraises(List<CirclePraise> circlePraises) {
		this.circlePraises = circlePraises;
	}

	public List<CircleComments> getCircleComments() {
		return circleComments;
	}

	public void setCircleComments(List<CircleComments> circleComments) {
		this.circleComments = circleComments;
	}

	/**
	 * 
	 * @Description:解析jsonStr为List<Circles>
	 * @param jsonStr
	 * @return 返回类型
	 */
	public List<Circles> toParseList(String jsonStr) {
		// An empty "circleInfoArray" yields an empty list; malformed text or a missing "result" or
		// "circleInfoArray" yields null.
		List<Circles> circles = new ArrayList<Circles>();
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
                    // fastjson has no setter for the three array keys, so they stay unbound here
                    // and are handled one by one below.
                    Circles circle = JSON.parseObject(
                            jsonObject1.toString(), Circles.class);
                    // 得到某个云通信所有的图片
                    if (jsonObject1.has("pictureArray")) {
                        JSONArray imageJsonArray = jsonObject1
                                .getJSONArray("pictureArray");
                        List<CirclePic> imageList = JSON.parseArray(
                                imageJsonArray.toString(), CirclePic.class);
                        circle.setCirclePics(imageList);
                    }
                    // Likers and comments follow the same pattern as pictures: an absent key
                    // leaves the empty list, while a key holding a non-array makes getJSONArray
                    // throw and the whole method return null.
                    if (jsonObject1.has("praiseUserArray")) {
                        JSONArray praiseJsonArray = jsonObject1
                                .getJSONArray("praiseUserArray");
                        // Each liker object is bound to CirclePraise by fastjson, in array order.
                        List<CirclePraise> praiseList = JSON.parseArray(
                                praiseJsonArray.toString(), CirclePraise.class);
                        circle.setCirclePraises(praiseList);
                    }

                    if (jsonObject1.has("commentArray")) {
                        JSONArray commentJsonArray = jsonObject1
                                .getJSONArray("commentArray");
                        // Comment objects are bound to CircleComments in the server's array order,
                        // so display order follows the response.
                        List<CircleComments> commentList = JSON
                                .parseArray(commentJsonArray.toString(),
                                        CircleComments.class);
                        circle.setCircleComments(commentList);
                    }

                    // Posts are appended in the server's order, so list index i is element i of
                    // the array.
                    circles.add(circle);
                }
            }

		} catch (JSONException e) {
			circles = null;
		}
		return circles;
	}
	

	
	/**
	 * 
	 * @Description:解析jsonStr为Circles  对象
	 * @param jsonStr
	 * @return Circles 返回类型
	 */
	public Circles toParseDetails(String jsonStr) {
		Circles circle = new Circles();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A missing "result" makes getJSONObject throw, so the method returns null rather than
			// an empty post.
			JSONObject resultObject = jsonObject
					.getJSONObject("result");
			// There is no wrapper array here: "result" itself is the post. For example,
			// {"result":{"circleInfoId":"7","pictureArray":[]}} gives one post with id "7" and no
			// pictures.
			circle = JSON.parseObject(resultObject
                    .toString(), Circles.class);
            // 得到某个云通信所有的图片
            if (resultObject.has("pictureArray")) {
                JSONArray imageJsonArray = resultObject
                        .getJSONArray("pictureArray");
                List<CirclePic> imageList = JSON.parseArray(
                        imageJsonArray.toString(), CirclePic.class);
                circle.setCirclePics(imageList);
            }
            if (resultObject.has("praiseUserArray")) {
                JSONArray praiseJsonArray = resultObject
                        .getJSONArray("praiseUserArray");
                List<CirclePraise> praiseList = JSON.parseArray(
                        praiseJsonArray.toString(), CirclePraise.class);
                circle.setCirclePraises(praiseList);
            }

            if (resultObject.has("commentArray")) {
                JSONArray commentJsonArray = resultObject
                        .getJSONArray("commentArray");
                List<CircleComments> commentList = JSON
                        .parseArray(commentJsonArray.toString(),
                                CircleComments.class);
                circle.setCircleComments(commentList);
            }

		} catch (JSONException e) {
			// Callers must handle null here, because malformed text, a missing "result" or a
			// non-array list key all end in this branch.
			circle = null;
		}
		return circle;
	}
	

}
