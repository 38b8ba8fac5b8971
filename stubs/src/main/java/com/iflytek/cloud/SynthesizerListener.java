package com.iflytek.cloud;

/**
 * Stand-in for the speech SDK's synthesis callback: the end of speaking.
 */
public interface SynthesizerListener {
    void onCompleted(SpeechError error);
}
