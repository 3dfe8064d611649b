/*
 * Serializable holder of one answer text, so it can travel inside TestQuestion, which is itself
 * Serializable and keeps a list of these.
 */
package com.ixvarex.remoteyun.bean;

import java.io.Serializable;

public class QuestionAnswer implements Serializable {

    String answerInfo;

    public String getAnswerInfo() {
        return answerInfo;
    }

    public void setAnswerInfo(String answerInfo) {
        this.answerInfo = answerInfo;
    }
}
