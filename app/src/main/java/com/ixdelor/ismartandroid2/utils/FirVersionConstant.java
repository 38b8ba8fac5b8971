/*
 * Reads the app's id for the app-hosting service from its manifest meta-data.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class FirVersionConstant {
    private static final String APP_ID_NAME = "FIR_APP_ID";

    /**
     * The app's id on the app-hosting service, from manifest meta-data FIR_APP_ID; "" when absent.
     */
    public static String getAppID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getString returns null both when the key is missing and when its value is not a
            // string. Both cases, like an unknown package, end as "".
            String id = info.metaData == null ? null : info.metaData.getString(APP_ID_NAME);
            return id == null ? "" : id;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
