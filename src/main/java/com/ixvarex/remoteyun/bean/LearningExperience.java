/*
 * Represents one learning entry and parses the learningArray of JSON text into a list of them.
 * Each array element is turned back into text and handed to fastjson, which fills a new
 * LearningExperience through the setters. The fields have package access, so code in the same
 * package can also read them directly.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningExperience {
	/**
	 * experience_date and experience_content are separate from the learning* fields; parsing fills
	 * whichever of them an element's keys name and leaves the rest null.
	 */
	String	experience_date;
	String	experience_content;
	String learningId;
	String learningDec;
	String learningTime;
	
	public String getLearningId() {
		return learningId;
	}

	public void setLearningId(String learningId) {
		this.learningId = learningId;
	}

	public String getLearningDec() {
		return learningDec;
	}

	public void setLearningDec(String learningDec) {
		this.learningDec = learningDec;
	}

	public String getLearningTime() {
		return learningTime;
	}

	public void setLearningTime(String learningTime) {
		this.learningTime = learningTime;
	}

	/**
	 * A null return means the text, result or learningArray could not be read as JSON of the
	 * expected type; an empty array gives an empty list.
	 */
	public List<LearningExperience> toParseList(String jsName) {
		List<LearningExperience> experiences = new ArrayList<LearningExperience>();
		try {
			JSONObject object = new JSONObject(jsName);
			JSONObject objectResult = object.getJSONObject("result");
			JSONArray learningArrays = objectResult.getJSONArray("learningArray");
			if (null != learningArrays
					&& !learningArrays.equals("")
					&& !learningArrays.equals("null")) {
				if (learningArrays.length() > 0) {
					for (int i = 0; i < learningArrays.length(); i++) {
						JSONObject jsonObject = learningArrays.getJSONObject(i);
						LearningExperience learn = JSON.parseObject(jsonObject.toString(), LearningExperience.class);
						experiences.add(learn);
					}
				}
			}
		} catch (JSONException e) {
			experiences = null;
			return experiences;
		}
		return experiences;
	}

	public String getExperience_date() {
		return experience_date;
	}

	public void setExperience_date(String experience_date) {
		this.experience_date = experience_date;
	}

	public String getExperience_content() {
		return experience_content;
	}

	public void setExperience_content(String experience_content) {
		this.experience_content = experience_content;
	}

}
