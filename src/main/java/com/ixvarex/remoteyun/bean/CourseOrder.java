package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程订单。getMyOrderList 的回复：result.orderArray[]
 * {orderId, orderNo, orderState, orderTime, orderMoney, courseName, coursePhoto, releaseCourse}。
 */
public class CourseOrder {

	String orderId;
	String orderNo;
	String orderState;
	String orderTime;
	String orderMoney;
	String courseName;
	String coursePhoto;
	String releaseCourse;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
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

	public String getReleaseCourse() {
		return releaseCourse;
	}

	public void setReleaseCourse(String releaseCourse) {
		this.releaseCourse = releaseCourse;
	}

	/**
	 * Reads result.orderArray. Never null: malformed text, or a missing result or orderArray, gives
	 * the elements read so far (none).
	 */
	public List<CourseOrder> toParseList(String jsonStr) {
		List<CourseOrder> list = new ArrayList<CourseOrder>();
		try {
			JSONObject resultObject = new JSONObject(jsonStr).getJSONObject("result");
			JSONArray array = resultObject.getJSONArray("orderArray");
			for (int i = 0; i < array.length(); i++) {
				list.add(JSON.parseObject(array.getJSONObject(i).toString(), CourseOrder.class));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
