/*
 * Installs itself as the default uncaught-exception handler. Each crash is logged with its thread
 * name and stack trace, then passed to the handler that was installed before.
 */
package com.evsabex.ismartandroid2;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * Logs an uncaught exception, then hands it to the default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, Application app) {
        // The check stops a second init from storing this object as defaultHandler, which would
        // make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        GLog.e(TAG, "crash in " + t.getName() + ": " + Log.getStackTraceString(e));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
