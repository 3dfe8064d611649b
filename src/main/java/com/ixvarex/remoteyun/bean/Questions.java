/*
 * Represents one question thread in a list and parses a server response into such a list. toParse
 * reads result.problemArray with org.json, re-serializes each element and lets fastjson create a
 * Questions object from it, matching JSON keys to the setters. The method needs an instance to
 * call but neither reads nor changes that instance's fields.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Questions {
    private String releasePhoto;
    private String problemId;
    private String problemTitle;
    private String problemTime;
    /**
     * replyNumber and openState are strings as received; any numeric or state test must parse them
     * first.
     */
    private String replyNumber;
    private String releaseId;
    private String releaseName;
    private String openState;

    public List<Questions> toParse(String jsonStr){
        List<Questions> course = new ArrayList<Questions>();
        try {
            JSONObject resObject = new JSONObject(jsonStr);
            // A missing result object or problemArray, or a value of the wrong type, throws
            // JSONException and ends the parse.
            JSONObject resultObject = resObject.getJSONObject("result");
            JSONArray customArrays = resultObject.getJSONArray("problemArray");
            if(null != customArrays && !customArrays.equals("")
                    && !customArrays.equals("null")&& customArrays.length()>0){
                // Elements are added in array order; an empty array leaves the list empty rather
                // than null.
                for (int i=0; i<customArrays.length(); i++){
                    JSONObject jsonObject = customArrays.getJSONObject(i);
                    Questions service = JSON.parseObject(jsonObject.toString(), Questions.class);
                    course.add(service);
                }
            }
        } catch (JSONException e)
        {
            // On an org.json failure the partly filled list is dropped and null is returned, so
            // callers must tell null apart from an empty list.
            course =null;
        }

        return course;
    }

    public String getReleasePhoto() {
        return releasePhoto;
    }

    public void setReleasePhoto(String releasePhoto) {
        this.releasePhoto = releasePhoto;
    }

    public String getProblemId() {
        return problemId;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public String getProblemTitle() {
        return problemTitle;
    }

    public void setProblemTitle(String problemTitle) {
        this.problemTitle = problemTitle;
    }

    public String getProblemTime() {
        return problemTime;
    }

    public void setProblemTime(String problemTime) {
        this.problemTime = problemTime;
    }

    public String getReplyNumber() {
        return replyNumber;
    }

    public void setReplyNumber(String replyNumber) {
        this.replyNumber = replyNumber;
    }

    public String getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public String getReleaseName() {
        return releaseName;
    }

    public void setReleaseName(String releaseName) {
        this.releaseName = releaseName;
    }

    public String getOpenState() {
        return openState;
    }

    public void setOpenState(String openState) {
        this.openState = openState;
    }
}
