/*
 * Holds one test paper's summary and parses a server response into a list of papers. toParseList
 * reads result.paperArray with org.json and gives each element's text to fastjson, which builds a
 * TestPager and fills it through the setters by key name. Every value, scores and counts included,
 * stays a string. The instance used to call toParseList is not changed.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPager {
    String paperId;   // 试卷编号
    String paperNum;    // 试卷顺序
    String paperName; // 试卷名字
    String paperDescribe; //试卷描述
    String questionNumber;  //题目数量
    String completeTime;  //完成时间
    String standardScore;  //标准得分
    String qualifiedScore;  //及格分数

    public String getPaperNum() {
        return paperNum;
    }

    public void setPaperNum(String paperNum) {
        this.paperNum = paperNum;
    }

    public String getPaperDescribe() {
        return paperDescribe;
    }

    public void setPaperDescribe(String paperDescribe) {
        this.paperDescribe = paperDescribe;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public String getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(String questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getStandardScore() {
        return standardScore;
    }

    public void setStandardScore(String standardScore) {
        this.standardScore = standardScore;
    }

    public String getQualifiedScore() {
        return qualifiedScore;
    }

    public void setQualifiedScore(String qualifiedScore) {
        this.qualifiedScore = qualifiedScore;
    }

    /**
     * Returns a new list of new objects; the list is empty when paperArray has no elements and
     * null on any org.json error.
     */
    public List<TestPager> toParseList(String jsonStr){
        List<TestPager> pager = new ArrayList<TestPager>();
        try {
            JSONObject resObject = new JSONObject(jsonStr);
            // A missing result or paperArray, or one of the wrong type, throws JSONException and
            // leads to the null return.
            JSONObject resultObject = resObject.getJSONObject("result");
            JSONArray pagerArrays = resultObject.getJSONArray("paperArray");
            if(null != pagerArrays && !pagerArrays.equals("") && !pagerArrays.equals("null")
                    && pagerArrays.length()>0){
                for (int i=0; i<pagerArrays.length(); i++){
                    JSONObject jsonObject = pagerArrays.getJSONObject(i);
                    // fastjson errors are not org.json's JSONException, so they pass out of this
                    // method.
                    TestPager learnPager = JSON.parseObject(jsonObject.toString(), TestPager.class);
                    pager.add(learnPager);
                }
            }
        } catch (JSONException e)
        {
            // Papers parsed before the failure are discarded along with the list.
            pager =null;
        }
        return pager;
    }
}
