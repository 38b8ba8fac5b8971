package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the speech SDK's set-up: createUtility keeps the parameters ("appid=...,key=value")
 * for the speech stand-ins; one utility per process, the last created.
 */
public class SpeechUtility {
    private static SpeechUtility utility;
    public final Context context;
    public final Map<String, String> params = new HashMap<String, String>();

    private SpeechUtility(Context context, String params) {
        this.context = context.getApplicationContext();
        for (String p : params.split(",")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                this.params.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
            }
        }
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context, params);
        return utility;
    }
}
