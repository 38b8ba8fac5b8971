package com.evsabex.ismartandroid2.adapter;

/**
 * One bubble of the voice chat: the app's (left) or the user's (right).
 */
public class VoiceItemAdapter {
    private final String text;
    private final boolean isLeft;

    public VoiceItemAdapter(String text, boolean isLeft, boolean isOk) {
        this.text = text;
        this.isLeft = isLeft;
    }

    public String getText() {
        return text;
    }

    public boolean isLeft() {
        return isLeft;
    }
}
