/*
 * Forwards log calls to android.util.Log and drops every one of them while DEBUG is false. The
 * overloads without a tag use "iSmart".
 */
package com.ixdelor.ismartandroid2.utils;

import android.util.Log;

public class GLog {
    /**
     * Public and not final, so any code can switch logging off at run time.
     */
    public static boolean DEBUG = true;
    private static final String TAG = "iSmart";

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, msg);
    }
}
