package com.ixdelor.pushclient;

import android.content.Context;

import com.ixdelor.ismartandroid2.utils.SystemUtil;

public class SDKUtils {

    /**
     * This device's push id, as SystemUtil.savePid stored it; "" before the first registration.
     */
    public static String getCID(Context context) {
        return context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString(SystemUtil.PUSH_ID, "");
    }
}
