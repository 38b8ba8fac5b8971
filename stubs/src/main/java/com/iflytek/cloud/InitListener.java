package com.iflytek.cloud;

/**
 * Stand-in for the speech SDK's engine set-up callback.
 */
public interface InitListener {
    void onInit(int code);
}
