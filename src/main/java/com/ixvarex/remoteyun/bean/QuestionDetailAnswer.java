/*
 * Parses the result object of a server response into the answer description plus a list of
 * QuestionAnswer entries.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailAnswer {

    String answerDec;
    List<QuestionAnswer> answerArray = new ArrayList<>();

    public String getAnswerDec() {
        return answerDec;
    }

    public void setAnswerDec(String answerDec) {
        this.answerDec = answerDec;
    }

    public List<QuestionAnswer> getAnswerArray() {
        return answerArray;
    }

    public void setAnswerArray(List<QuestionAnswer> answerArray) {
        this.answerArray = answerArray;
    }


    /**
     * Returns a new object built from the response, not this one, so the caller must use the
     * return value. Any org.json failure, such as a missing result or answerArray key, gives null.
     */
    public QuestionDetailAnswer toParseAnswer(String jsonStr){
        try {
            JSONObject resObject = new JSONObject(jsonStr);
            JSONObject resultObject = resObject.getJSONObject("result");
            QuestionDetailAnswer answer = JSON.parseObject(resultObject.toString(), QuestionDetailAnswer.class);
            JSONArray answerInfos = resultObject.getJSONArray("answerArray");
            // The answer list is parsed on its own and set explicitly, replacing whatever the
            // first parseObject call left in answerArray.
            List<QuestionAnswer> answerNames = JSON.parseArray(answerInfos.toString(), QuestionAnswer.class);
            answer.setAnswerArray(answerNames);
            return answer;
        } catch (JSONException e)
        {
            return null;
        }
    }
}
