package com.evsabex.ismartandroid2;

import android.content.Context;

import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

/**
 * Picks the servers of the build: a debuggable build talks to the develop servers.
 */
public class VersionHelper {

    public static void setUp(Context context) {
        PublishHelper.setBuildType(SystemUtil.isDebugable(context) ? PublishHelper.BuildType.Develop : PublishHelper.BuildType.Release);
    }
}
