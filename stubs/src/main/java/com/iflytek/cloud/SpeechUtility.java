package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the speech SDK's set-up: the speech stand-ins need no app id or parameters.
 */
public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
