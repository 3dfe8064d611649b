/*
 * Models a task entry made of seven string fields and parses the taskArray of JSON text into a
 * list of them. Parsing goes from the text to org.json objects, then turns each element back into
 * text for fastjson to bind through the setters. A new list is built on each call, separate from
 * the receiver.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppoint {

	String taskName;
	String taskDescribe;
	String taskDuetoTime;
	String taskDegree;
	String taskId;
	/**
	 * Kept as text rather than a boolean, so any test of it is a string comparison.
	 */
	String taskIsDueto;
	String taskTime;

	public String getTaskIsDueto() {
		return taskIsDueto;
	}

	public void setTaskIsDueto(String taskIsDueto) {
		this.taskIsDueto = taskIsDueto;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskDuetoTime() {
		return taskDuetoTime;
	}

	public void setTaskDuetoTime(String taskDuetoTime) {
		this.taskDuetoTime = taskDuetoTime;
	}

	public String getTaskDescribe() {
		return taskDescribe;
	}

	public void setTaskDescribe(String taskDescribe) {
		this.taskDescribe = taskDescribe;
	}

	public String getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(String taskTime) {
		this.taskTime = taskTime;
	}

	public String getTaskDegree() {
		return taskDegree;
	}

	public void setTaskDegree(String taskDegree) {
		this.taskDegree = taskDegree;
	}

	/**
	 * Example: {"result":{"taskArray":[{"taskId":"3","taskName":"Read"}]}} returns one MyAppoint
	 * with those two fields set and the other five null. A reply without taskArray returns null
	 * instead of an empty list.
	 */
	public List<MyAppoint> toParseList(String jsName) {
		List<MyAppoint> myAppoints = new ArrayList<MyAppoint>();
		try {
			JSONObject object = new JSONObject(jsName);
			JSONObject objectResult = object.getJSONObject("result");
			JSONArray appointsArrays = objectResult.getJSONArray("taskArray");
			if (null != appointsArrays
					&& !appointsArrays.equals("")
					&& !appointsArrays.equals("null")) {
				if (appointsArrays.length() > 0) {
					for (int i = 0; i < appointsArrays.length(); i++) {
						JSONObject jsonObject = appointsArrays
								.getJSONObject(i);
						MyAppoint coll = JSON.parseObject(
								jsonObject.toString(), MyAppoint.class);
						myAppoints.add(coll);
					}
				}
			}
		} catch (JSONException e) {
			myAppoints = null;
			return myAppoints;
		}
		return myAppoints;
	}

}
