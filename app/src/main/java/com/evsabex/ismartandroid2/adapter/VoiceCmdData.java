/*
 * Holds a fixed result text and two flags, isLeft and isOk, that start false and are set after
 * construction through their setters.
 */
package com.evsabex.ismartandroid2.adapter;

/**
 * A text to show and speak in the voice chat.
 */
public class VoiceCmdData {
    private final String result;
    private boolean isLeft;
    private boolean isOk;

    public VoiceCmdData(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public boolean getIsLeft() {
        return isLeft;
    }

    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    public boolean getIsOk() {
        return isOk;
    }

    public void setIsOk(boolean isOk) {
        this.isOk = isOk;
    }
}
