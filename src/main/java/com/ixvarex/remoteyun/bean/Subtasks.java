/*
 * Describes one subtask and builds lists of them from a server response. It is Serializable and
 * holds only String fields, so an instance can be written with Java serialization as a whole.
 * toParse takes result.subtasksArray with org.json, turns each element back into text and has
 * fastjson create a Subtasks from it through the setters; the instance it is called on keeps its
 * own fields unchanged.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subtasks implements Serializable {
    private String subtaskId;
    private String subtaskName;
    /**
     * isComplete is stored as a string rather than a boolean, so any test of it must work on the
     * text.
     */
    private String isComplete;
    private String subtaskStandard;
    private String subtaskType;
    /**
     * courseId, coursewareId and paperId are separate fields; fastjson fills each only when its
     * key appears in the element, otherwise it stays null.
     */
    private String courseId;
    private String courseName;
    private String coursePhoto;
    private String coursewareId;
    private String paperId;
    private String subtaskCompletion;

    public String getSubtaskId() {
        return subtaskId;
    }

    public void setSubtaskId(String subtaskId) {
        this.subtaskId = subtaskId;
    }

    public String getSubtaskName() {
        return subtaskName;
    }

    public void setSubtaskName(String subtaskName) {
        this.subtaskName = subtaskName;
    }

    public String getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(String isComplete) {
        this.isComplete = isComplete;
    }

    public String getSubtaskStandard() {
        return subtaskStandard;
    }

    public void setSubtaskStandard(String subtaskStandard) {
        this.subtaskStandard = subtaskStandard;
    }

    public String getSubtaskType() {
        return subtaskType;
    }

    public void setSubtaskType(String subtaskType) {
        this.subtaskType = subtaskType;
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

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getSubtaskCompletion() {
        return subtaskCompletion;
    }

    public void setSubtaskCompletion(String subtaskCompletion) {
        this.subtaskCompletion = subtaskCompletion;
    }

    public List<Subtasks> toParse(String jsonStr){
        List<Subtasks> course = new ArrayList<Subtasks>();
        try {
            JSONObject resObject = new JSONObject(jsonStr);
            // getJSONObject or getJSONArray throws JSONException if result or subtasksArray is
            // absent or of another type.
            JSONObject resultObject = resObject.getJSONObject("result");
            JSONArray customArrays = resultObject.getJSONArray("subtasksArray");
            if(null != customArrays && !customArrays.equals("")
                    && !customArrays.equals("null")&& customArrays.length()>0){
                // Elements keep their array order; an empty subtasksArray returns an empty list.
                for (int i=0; i<customArrays.length(); i++){
                    JSONObject jsonObject = customArrays.getJSONObject(i);
                    Subtasks service = JSON.parseObject(jsonObject.toString(), Subtasks.class);
                    course.add(service);
                }
            }
        } catch (JSONException e)
        {
            // Any org.json error returns null instead of the list, dropping subtasks parsed before
            // the failure.
            course =null;
        }

        return course;
    }
}
