/*
 * Holder of one option text; TestQuestion fills lists of these from each question's optionsArray.
 */
package com.ixvarex.remoteyun.bean;

public class QuestionOption {
    String optionInfo;

    public String getOptionInfo() {
        return optionInfo;
    }

    public void setOptionInfo(String optionInfo) {
        this.optionInfo = optionInfo;
    }
}
