/*
 * Courseware holds one lesson item of a course, with its id, title, link, description, teacher,
 * task state and vote, rating, comment and learner counts, all kept as strings. toParse builds the
 * list from a server response and records each item's zero-based position in that list. The fields
 * are package-private and filled through their setters, which fastjson uses to match JSON keys by
 * property name.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:课程下的子课件列表
 */
public class Courseware {

    //课件ID
    String coursewareId;
    //课件标题
    String coursewareName;
    //课件链接
    String coursewareUri;
    String coursewareAllTimes;
    String coursewareFreeTime;
    //课件描述
    String coursewareDescribe;
    //课件老师
    String coursewareTeacher;
    //任务时间

    String coursewareTime;
    //任务是否完成
    String taskisComplete;

    //课件类型
    String courseType;
    //点赞数
    String totalThumbupNum;
    //是否投票
    String ifVote;
    String voteTotal;
    //学习人数
    String totalLearningNum;
    //评星数
    String totalRatting;
    //评论人数
    String totalCommentNum;

    /**
     * Set by toParse after fastjson has built the object, so it overrides any "postion" key in the
     * JSON; the third element of coursewareArray gets 2.
     */
    int postion;

    /**
     * Expects {"result":{"coursewareArray":[...]}}. A missing key throws JSONException and gives
     * null, while an empty array gives an empty list. Element i is stored at index i of the
     * returned list, matching its postion value as long as the list is not reordered.
     */
    public List<Courseware> toParse(String jsonStr) {
        List<Courseware> courses = new ArrayList<Courseware>();
        try {
            JSONArray customArrays = new JSONObject(jsonStr).getJSONObject("result").getJSONArray("coursewareArray");
            if (customArrays != null && !customArrays.equals("")
                    && !customArrays.equals("null") && customArrays.length() > 0) {
                for (int i = 0; i < customArrays.length(); i++) {
                    JSONObject jsonObject = customArrays.getJSONObject(i);
                    Courseware service = JSON.parseObject(jsonObject.toString(), Courseware.class);
                    service.setPostion(i);
                    courses.add(service);
                }
            }
        } catch (JSONException e) {
            courses = null;
        }
        return courses;
    }

    /**
     * Holds a zero-based index into the list toParse returned. It keeps the value 0 for objects
     * built any other way unless set explicitly.
     */
    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public String getTotalRatting() {
        return totalRatting;
    }

    public void setTotalRatting(String totalRatting) {
        this.totalRatting = totalRatting;
    }

    public String getTotalLearningNum() {
        return totalLearningNum;
    }

    public void setTotalLearningNum(String totalLearningNum) {
        this.totalLearningNum = totalLearningNum;
    }

    public String getTotalCommentNum() {
        return totalCommentNum;
    }

    public void setTotalCommentNum(String totalCommentNum) {
        this.totalCommentNum = totalCommentNum;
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

    public String getCoursewareAllTimes() {
        return coursewareAllTimes;
    }

    public void setCoursewareAllTimes(String coursewareAllTimes) {
        this.coursewareAllTimes = coursewareAllTimes;
    }

    public String getCoursewareFreeTime() {
        return coursewareFreeTime;
    }

    public void setCoursewareFreeTime(String coursewareFreeTime) {
        this.coursewareFreeTime = coursewareFreeTime;
    }

    public String getCoursewareDescribe() {
        return coursewareDescribe;
    }

    public void setCoursewareDescribe(String coursewareDescribe) {
        this.coursewareDescribe = coursewareDescribe;
    }

    public String getCoursewareTeacher() {
        return coursewareTeacher;
    }

    public void setCoursewareTeacher(String coursewareTeacher) {
        this.coursewareTeacher = coursewareTeacher;
    }

    public String getCoursewareTime() {
        return coursewareTime;
    }

    public void setCoursewareTime(String coursewareTime) {
        this.coursewareTime = coursewareTime;
    }

    public String getTaskisComplete() {
        return taskisComplete;
    }

    public void setTaskisComplete(String taskisComplete) {
        this.taskisComplete = taskisComplete;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getTotalThumbupNum() {
        return totalThumbupNum;
    }

    public void setTotalThumbupNum(String totalThumbupNum) {
        this.totalThumbupNum = totalThumbupNum;
    }

    public String getIfVote() {
        return ifVote;
    }

    public void setIfVote(String ifVote) {
        this.ifVote = ifVote;
    }

    public String getVoteTotal() {
        return voteTotal;
    }

    public void setVoteTotal(String voteTotal) {
        this.voteTotal = voteTotal;
    }
}
