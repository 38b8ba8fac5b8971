package com.tencent.android.tpush;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push SDK's settings: keeps what the app sets (debug, vendor channels and their
 * app ids/keys) for the push stand-in.
 */
public class XGPushConfig {
    public static final Map<String, Object> SETTINGS = new ConcurrentHashMap<String, Object>();

    private static void set(String name, Object value) {
        SETTINGS.put(name, value == null ? "" : value);
    }

    public static void enableDebug(Context context, boolean debug) {
        set("debug", debug);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        set("otherPush", enable);
    }

    public static void setHuaweiDebug(boolean debug) {
        set("huaweiDebug", debug);
    }

    public static void setMiPushAppId(Context context, String appId) {
        set("miAppId", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        set("miAppKey", appKey);
    }

    public static void setMzPushAppId(Context context, String appId) {
        set("mzAppId", appId);
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        set("mzAppKey", appKey);
    }
}
