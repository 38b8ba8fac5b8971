/*
 * Checks and opens the system settings for notifications and battery optimisation, choosing which
 * Intent to send by API level.
 */
package com.ixdelor.ismartandroid2.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class NotificationsUtils {

    /**
     * Asks the user to exempt the app from battery optimisation, unless it already is.
     */
    public static void startBattery(Context context) {
        // The battery-optimisation check exists only from API 23, so nothing is asked below that.
        // The request needs a package: URI that names this app.
        if (Build.VERSION.SDK_INT >= 23 && !((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .isIgnoringBatteryOptimizations(context.getPackageName())) {
            try {
                context.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + context.getPackageName())));
            } catch (Exception e) {
                // A device with no screen for this request throws on startActivity. The error is
                // only logged.
                GLog.e("NotificationsUtils", "no battery settings: " + e);
            }
        }
    }

    public static boolean isNotificationEnable(Context context) {
        // Before API 24 this check is not available, so notifications count as enabled.
        return Build.VERSION.SDK_INT < 24
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings.
     */
    public static void goToSet(Context context) {
        Intent intent;
        // API 26 and up open the app's own notification screen. Older versions open the app's
        // details page instead.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        // There is no try here, so an exception from startActivity reaches the caller.
        context.startActivity(intent);
    }
}
