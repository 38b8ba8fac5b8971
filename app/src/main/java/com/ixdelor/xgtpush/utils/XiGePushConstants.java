/*
 * Reads the app IDs and keys of two vendor push channels from this application's manifest
 * meta-data, with each public getter passing its fixed key to one shared lookup.
 */
package com.ixdelor.xgtpush.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class XiGePushConstants {

    public static final String XiMiAppIDName = "com.xiaomi.appid";
    public static final String XiMiAppkeyName = "com.xiaomi.appkey";
    public static final String MeiZuAppIDName = "com.meizu.appid";
    public static final String MeiZuAppkeyName = "com.meizu.appkey";

    public static String getXiMiAppID(Context mContext) {
        return getMataData(mContext,XiMiAppIDName);
    }

    public static String getXiMiAppKey(Context mContext) {
        return getMataData(mContext,XiMiAppkeyName);
    }
    public static String getMeiZuAppID(Context mContext) {
        return getMataData(mContext,MeiZuAppIDName);
    }

    public static String getMeiZuAppKey(Context mContext) {
        return getMataData(mContext,MeiZuAppkeyName);
    }

    /**
     * A missing package, meta-data bundle or key each end as an empty string, so callers never get
     * null; the key and value are logged either way.
     */
    private static String getMataData(Context mContext, String metaKey) {
        String data = "";
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // getString also returns null when the stored value is not a string, such as a
            // number-only manifest value.
            data = info.metaData == null ? null : info.metaData.getString(metaKey);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (data == null) {
            data = "";
        }
        Log.d(metaKey, data);
        return data;
    }
}
