/*
 * Represents one test question with its options and answers and parses a server response into a
 * list of questions. toParseList reads result.questionArray with org.json; for each element
 * fastjson builds the question from its text, and the element's optionsArray is parsed again into
 * QuestionOption objects and set on that question.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestQuestion implements Serializable {

    String questionType;
    String questionId;
    String questionName;
    String questionScore;

    /**
     * Both lists start empty so a newly built question returns a list rather than null from its
     * getters.
     */
    List<QuestionOption> optionsArray = new ArrayList<>();
    List<QuestionAnswer> answerArray = new ArrayList<>();

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getQuestionScore() {
        return questionScore;
    }

    public void setQuestionScore(String questionScore) {
        this.questionScore = questionScore;
    }

    public List<QuestionOption> getOptionsArray() {
        return optionsArray;
    }

    public void setOptionsArray(List<QuestionOption> optionsArray) {
        this.optionsArray = optionsArray;
    }

    public List<QuestionAnswer> getAnswerArray() {
        return answerArray;
    }

    public void setAnswerArray(List<QuestionAnswer> answerArray) {
        this.answerArray = answerArray;
    }

    public List<TestQuestion> toParseList(String jsonStr){
        List<TestQuestion> questions = new ArrayList<TestQuestion>();
        try {
            JSONObject resObject = new JSONObject(jsonStr);
            JSONObject resultObject = resObject.getJSONObject("result");
            // JSONException from a missing result or questionArray sends control to the catch
            // block.
            JSONArray learningArrays = resultObject.getJSONArray("questionArray");
            if(null != learningArrays && !learningArrays.equals("") && !learningArrays.equals("null")
                    && learningArrays.length()>0){
                // Each question requires both optionsArray and answerArray keys; if either is
                // absent, getJSONArray throws and the whole call returns null, not a list without
                // that question.
                for (int i = 0; i < learningArrays.length(); i++){
                    JSONObject jsonObject = learningArrays.getJSONObject(i);
                    TestQuestion question = JSON.parseObject(jsonObject.toString(), TestQuestion.class);

                    JSONArray optionArray = jsonObject.getJSONArray("optionsArray");
                    // The parsed options are set explicitly, replacing whatever parseObject stored
                    // in optionsArray.
                    List<QuestionOption> optionLists = JSON.parseArray(optionArray.toString(), QuestionOption.class);
                    question.setOptionsArray(optionLists);

                    JSONArray answerArray = jsonObject.getJSONArray("answerArray");
                    JSON.parseArray(answerArray.toString(), QuestionAnswer.class);
                    questions.add(question);
                }
            }
        } catch (JSONException e)
        {
            // Questions parsed before the failure are dropped with the list.
            questions =null;
        }
        return questions;
    }
}
