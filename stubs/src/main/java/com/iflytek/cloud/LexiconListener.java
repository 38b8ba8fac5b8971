package com.iflytek.cloud;

/**
 * Stand-in for the speech SDK's user-word upload callback.
 */
public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
