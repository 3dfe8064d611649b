/*
 * Holds one reply from a question thread and turns a server JSON response into a list of replies.
 * toParse walks result.replyArray with org.json and hands each element's text to fastjson, which
 * builds a fresh ProblemReply and fills it through the setters by matching key names. The instance
 * toParse is called on serves only as an entry point; its own fields stay untouched.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemReply {
    private String replyId;
    private String replyInfo;
    private String replyUserId;
    private String replyUserName;
    private String replyUserPhoto;
    private String replyTime;
    /**
     * Counts are kept as strings, so callers must parse them before any arithmetic.
     */
    private String likeNumber;
    private String hateNumber;

    public List<ProblemReply> toParse(String jsonStr){
        List<ProblemReply> course = new ArrayList<ProblemReply>();
        try {
            JSONObject resObject = new JSONObject(jsonStr);
            // getJSONObject and getJSONArray throw JSONException when the key is missing or holds
            // another type, which jumps to the catch block.
            JSONObject resultObject = resObject.getJSONObject("result");
            JSONArray customArrays = resultObject.getJSONArray("replyArray");
            if(null != customArrays && !customArrays.equals("")
                    && !customArrays.equals("null")&& customArrays.length()>0){
                // An empty replyArray skips the loop and yields an empty list.
                for (int i=0; i<customArrays.length(); i++){
                    JSONObject jsonObject = customArrays.getJSONObject(i);
                    // fastjson failures raise its own exception type, not org.json's
                    // JSONException, so they leave this method uncaught.
                    ProblemReply service = JSON.parseObject(jsonObject.toString(), ProblemReply.class);
                    course.add(service);
                }
            }
        } catch (JSONException e)
        {
            // Any org.json failure discards replies already parsed and returns null, so callers
            // must check for null as well as for an empty list.
            course =null;
        }

        return course;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public String getReplyUserPhoto() {
        return replyUserPhoto;
    }

    public void setReplyUserPhoto(String replyUserPhoto) {
        this.replyUserPhoto = replyUserPhoto;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getLikeNumber() {
        return likeNumber;
    }

    public void setLikeNumber(String likeNumber) {
        this.likeNumber = likeNumber;
    }

    public String getHateNumber() {
        return hateNumber;
    }

    public void setHateNumber(String hateNumber) {
        this.hateNumber = hateNumber;
    }

}
