package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the analytics SDK: measures how long each page and each activity (unless activity
 * tracking is off) is shown, and logs it; nothing is sent anywhere.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> STARTED = new ConcurrentHashMap<String, Long>();
    private static volatile boolean trackActivities = true;

    public static void openActivityDurationTrack(boolean track) {
        trackActivities = track;
    }

    /**
     * No online configuration exists here; the local settings stay.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static void onPageStart(String page) {
        STARTED.put(page, SystemClock.elapsedRealtime());
    }

    public static void onPageEnd(String page) {
        Long start = STARTED.remove(page);
        if (start != null) {
            Log.i(TAG, page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void onResume(Context context) {
        if (trackActivities) {
            onPageStart(context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        onPageEnd(context.getClass().getName());
    }
}
