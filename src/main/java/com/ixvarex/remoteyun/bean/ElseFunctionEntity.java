/*
 * ElseFunctionEntity pairs an int functionLogo value with a functionName string, each exposed
 * through a plain getter and setter.
 */
package com.ixvarex.remoteyun.bean;

public class ElseFunctionEntity {
    int functionLogo;
    String functionName;

    public int getFunctionLogo() {
        return functionLogo;
    }

    public void setFunctionLogo(int functionLogo) {
        this.functionLogo = functionLogo;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }
}
