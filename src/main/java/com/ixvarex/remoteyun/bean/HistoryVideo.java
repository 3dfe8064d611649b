/*
 * Holds one watched-courseware history record and turns JSON text into a list of such records.
 * toParse reads result.coursewareArray, turns each element back into text and lets fastjson fill a
 * new HistoryVideo through its setters, so a field gets a value only when an element has a key
 * matching its bean property. The instance toParse is called on serves only as an entry point; its
 * own fields are neither read nor changed. Text that cannot be read gives null, while a present
 * but empty array gives an empty list.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryVideo {
	private String	coursewareHistoryTime;	// 课件观看时间
	private String	courseId;					// 课程 ID
	private String	coursewareId;				// 课件 ID
	private String	courseName;					// 课程名称
	private String	coursePhoto;				// 课程图片
	private String	coursewareName;			// 课件名称
	private String	coursewareTime;			// 课件时长
	private String	watchTime;					// 观看时长，历史课件观看到什么时间点
	private String	coursewareUri;			// 课件uri
	private String	historyId;					// 课件历史记录ID

	/**
	 * Left false when a parsed element does not set it, since a primitive boolean has no null
	 * state.
	 */
	boolean			isCanDelete;				// 是否允许被删除
	/**
	 * Primitive int, so it reads 0 rather than null when an element has no matching value.
	 */
	int				video_logo;
	String video_time_watched;
	String video_course_number;
	String video_name;
	
	/**
	 * Parsing goes from the text to a JSONObject, then to its result object, then to the
	 * coursewareArray array; a JSONException at any of these steps ends in the catch below.
	 * Example: {"result":{"coursewareArray":[{"courseId":"7"},{}]}} yields two objects, the first
	 * with courseId "7" and the second with every String field null.
	 */
	public List<HistoryVideo> toParse(String jsName){
		List<HistoryVideo> courses = new ArrayList<HistoryVideo>();
		try {
			JSONObject object = new JSONObject(jsName);
			JSONObject objectResult = object.getJSONObject("result");
			JSONArray customArrays = objectResult.getJSONArray("coursewareArray");
			if (null != customArrays
					&& !customArrays.equals("")
					&& !customArrays.equals("null")) {
				// With a zero-length array the loop is skipped and the empty list is returned, not
				// null.
				if (customArrays.length() > 0) {
					for (int i = 0; i < customArrays.length(); i++) {
						JSONObject jsonObject = customArrays.getJSONObject(i);
						// Going back to a string lets fastjson, not org.json, map the keys onto
						// the setters of a fresh instance.
						HistoryVideo service = JSON.parseObject(jsonObject.toString(), HistoryVideo.class);					
						courses.add(service);
					}
				}
			}
		} catch (JSONException e) {
			// Null marks text that is not valid JSON or lacks the result object or its array, so
			// callers must check for it before iterating.
			courses = null;
			return courses;
		}
		return courses;
	}
	
	public String getHistoryId() {
		return historyId;
	}
	public void setHistoryId(String historyId) {
		this.historyId = historyId;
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
	public String getCoursewareHistoryTime() {
		return coursewareHistoryTime;
	}
	public void setCoursewareHistoryTime(String coursewareHistoryTime) {
		this.coursewareHistoryTime = coursewareHistoryTime;
	}
	public String getWatchTime() {
		return watchTime;
	}
	public void setWatchTime(String watchTime) {
		this.watchTime = watchTime;
	}
	public boolean isCanDelete() {
		return isCanDelete;
	}
	public void setCanDelete(boolean isCanDelete) {
		this.isCanDelete = isCanDelete;
	}
	public int getVideo_logo() {
		return video_logo;
	}
	public void setVideo_logo(int video_logo) {
		this.video_logo = video_logo;
	}
	public String getVideo_time_watched() {
		return video_time_watched;
	}
	public void setVideo_time_watched(String video_time_watched) {
		this.video_time_watched = video_time_watched;
	}
	public String getVideo_course_number() {
		return video_course_number;
	}
	public void setVideo_course_number(String video_course_number) {
		this.video_course_number = video_course_number;
	}
	public String getVideo_name() {
		return video_name;
	}
	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}
	
}
