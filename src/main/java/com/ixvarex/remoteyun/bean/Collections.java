/*
 * Holds one saved course entry with its course and courseware details and parses a response's
 * "result"."coursewareArray" into a list of them, binding each element with fastjson by key.
 * Within this package the simple name Collections means this class, so code here that needs
 * java.util.Collections must use the fully qualified name.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Collections
 * @Description:用户收藏课程
 */
public class Collections {

	String likeId;// 收藏课程Id
	String coursePhoto;// 课程图片
	String courseName;// 课程名称
	String courseId;// 课程Id
	/**
	 * Counts and times are kept as the strings received; callers parse them if they need numbers.
	 */
	String coursewareNumber;// 课件个数
	String coursewareId;// 课件Id
	String coursewareName;// 课件名称
	String coursewareUri;// 课件链接
	String coursewareTime;// 课件时长
	String coursewareFreeTime;// 免费时长
	String releaseCourse;// 课程性质
    /**
     * Starts false for every parsed entry unless the element supplies a key that fastjson binds
     * through setCanRemove.
     */
    boolean isCanRemove;//是否可删除

    public boolean isCanRemove() {
        return isCanRemove;
    }

    public void setCanRemove(boolean isCanRemove) {
        this.isCanRemove = isCanRemove;
    }

    public String getLikeId() {
		return likeId;
	}

	public void setLikeId(String likeId) {
		this.likeId = likeId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCoursePhoto() {
		return coursePhoto;
	}

	public void setCoursePhoto(String coursePhoto) {
		this.coursePhoto = coursePhoto;
	}

	public String getCoursewareNumber() {
		return coursewareNumber;
	}

	public void setCoursewareNumber(String coursewareNumber) {
		this.coursewareNumber = coursewareNumber;
	}

	public String getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(String coursewareId) {
		this.coursewareId = coursewareId;
	}

	public String getCoursewareName() {
		return coursewareName;
	}

	public void setCoursewareName(String coursewareName) {
		this.coursewareName = coursewareName;
	}

	public String getCoursewareUri() {
		return coursewareUri;
	}

	public void setCoursewareUri(String coursewareUri) {
		this.coursewareUri = coursewareUri;
	}

	public String getCoursewareTime() {
		return coursewareTime;
	}

	public void setCoursewareTime(String coursewareTime) {
		this.coursewareTime = coursewareTime;
	}

	public String getCoursewareFreeTime() {
		return coursewareFreeTime;
	}

	public void setCoursewareFreeTime(String coursewareFreeTime) {
		this.coursewareFreeTime = coursewareFreeTime;
	}

	public String getReleaseCourse() {
		return releaseCourse;
	}

	public void setReleaseCourse(String releaseCourse) {
		this.releaseCourse = releaseCourse;
	}

	


	

	/**
	 * @return List<Collections>
	 * @Description:解析jsonStr为List<Collections>
	 */
	public List<Collections> toParseList(String jsonStr) {
		// An empty array gives an empty list; malformed text or a missing "result" or
		// "coursewareArray" sends control to the catch, which returns null. For example,
		// {"result":{"coursewareArray":[{"likeId":"3"}]}} gives one entry with likeId "3", every
		// other string null and isCanRemove false.
		List<Collections> colls = new ArrayList<Collections>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject resultObject = jsonObject
					.getJSONObject("result");

			JSONArray collecsArrays = resultObject
					.getJSONArray("coursewareArray");
			if (collecsArrays != null && !collecsArrays.equals("")
					&& !collecsArrays.equals("null")
					&& collecsArrays.length() > 0) {
				// Entries keep the server's order, so index i in the list is element i of the
				// array.
				for (int i = 0; i < collecsArrays.length(); i++) { // 遍历课程列表

					JSONObject jsonObject1 = collecsArrays.getJSONObject(i);
					// Fields are bound by matching keys to setters, and keys with no setter are
					// skipped.
					Collections coll = JSON.parseObject(jsonObject1.toString(),
							Collections.class);
					colls.add(coll);
				}
			}

		} catch (JSONException e) {
			colls = null;
		}
		return colls;
	}

}
