/*
 * Parses a ranking response: the list of ranked users becomes new TestRanking objects, while the
 * caller's own average score and rank are stored on the instance that runs toParseList. So
 * getMyAverageScore and getMyRankNum give values only after toParseList has been called on that
 * same instance, and they return null before then.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestRanking {
    String userName;
    String userPhoto;
    String userRanking;
    String myScore;
    String myRank;

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserRanking() {
        return userRanking;
    }

    public void setUserRanking(String userRanking) {
        this.userRanking = userRanking;
    }

    public List<TestRanking> toParseList(String jsonStr){
        List<TestRanking> rankings = new ArrayList<TestRanking>();
        try {
            JSONObject resObject = new JSONObject(jsonStr);
            JSONObject resultObject = resObject.getJSONObject("result");
            // averageScore and myRanking are read before rankingArray, so if only rankingArray is
            // missing these two fields are still set while the list comes back null.
            myScore = resultObject.getString("averageScore");
            myRank = resultObject.getString("myRanking");
            JSONArray ranksArrays = resultObject.getJSONArray("rankingArray");
            if(null != ranksArrays && !ranksArrays.equals("") && !ranksArrays.equals("null")
                    && ranksArrays.length()>0){
                for (int i = 0; i < ranksArrays.length(); i++){
                    JSONObject jsonObject = ranksArrays.getJSONObject(i);
                    // Elements built by fastjson get userName, userPhoto and userRanking through
                    // the setters; their myScore and myRank stay null since those fields have no
                    // setters.
                    TestRanking rank = JSON.parseObject(jsonObject.toString(), TestRanking.class);
                    rankings.add(rank);
                }
            }
        } catch (JSONException e)
        {
            rankings =null;
        }
        return rankings;
    }

    public String getMyAverageScore(){
        return myScore;
    }
    public String getMyRankNum(){
        return myRank;
    }
}
