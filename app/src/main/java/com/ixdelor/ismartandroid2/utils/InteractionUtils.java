/*
 * Vibrates for 30 ms as touch feedback when the application's vibrator setting allows it.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.os.Vibrator;

import com.evsabex.ismartandroid2.iSmartApplication;

/**
 * Touch feedback, as the vibrator setting allows.
 */
public class InteractionUtils {
    public static void vibrator(Context context) {
        iSmartApplication app = iSmartApplication.getApp();
        // Vibration is allowed by default when no application object exists yet.
        if (app == null || app.enableVibrator) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
        }
    }
}
