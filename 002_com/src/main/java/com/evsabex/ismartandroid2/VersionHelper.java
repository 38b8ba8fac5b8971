package com.evsabex.ismartandroid2;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixdelor.ismartandroid2.utils.PublishHelper;

/**
 * Picks the servers of the build: a debuggable build talks to the develop servers.
 */
public class VersionHelper {

    public static void setUp(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        PublishHelper.setBuildType(debuggable ? PublishHelper.BuildType.Develop : PublishHelper.BuildType.Release);
    }
}
