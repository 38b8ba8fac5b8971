package com.iflytek.cloud;

/**
 * Stand-in for the speech SDK's synthesis callback; the app passes none.
 */
public interface SynthesizerListener {
}
