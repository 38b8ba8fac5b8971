/*
 * Static helpers over Android system services and resources, sharing no state except the PUSH_ID
 * key of the "CONFIG" prefs, which savePid writes and SDKUtils.getCID reads. Process lookups scan
 * ActivityManager's running list, toasts are posted to the main looper, names are resolved to
 * string and drawable ids, and notifications get one channel per sound on newer systems.
 */
package com.ixdelor.ismartandroid2.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;

import java.util.List;

public class SystemUtil {
    /**
     * Key in prefs "CONFIG" of the push token (also the push id sent with the login).
     */
    public static final String PUSH_ID = "pid";

    /**
     * The name of the process with this pid, "" when none runs.
     */
    public static String getProcessName(Context context, int pid) {
        // getRunningAppProcesses may give null, hence the check; a pid missing from the list falls
        // through to "".
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }
        return "";
    }

    public static void savePid(Context context, String pushToken) {
        // commit() writes synchronously, so a getCID call right after this returns the new token.
        context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putString(PUSH_ID, pushToken).commit();
    }

    /**
     * Shows the toast on the main thread from any thread, without waiting for it.
     */
    public static void toast(final Context context, final String text, final int duration) {
        // A Handler on the main looper is made on each call; the Runnable runs later, so the toast
        // appears after the caller returns, even when it is called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    public static void toast(Context context, int resId, int duration) {
        // The string is resolved on the calling thread, before the post.
        toast(context, context.getString(resId), duration);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The string resource of that name, or the name itself when there is none.
     */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier gives 0 when no string of that name exists; so a factory scene key shows
        // its resource text, while a name the user typed shows as it is.
        return id == 0 ? name : context.getString(id);
    }

    /**
     * The app's drawable of that name, 0 when there is none.
     */
    public static int getDrawableId(String name) {
        try {
            // Reads the static int field of that name from the generated R.drawable class, hence
            // getInt(null); any failure, such as an unknown or null name, ends in 0.
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isDebugable(Context context) {
        // The flag comes from the installed package, so it is set only in debuggable builds.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == android.os.Process.myPid()) {
                    // Only this process's own entry counts, and only at exactly
                    // IMPORTANCE_FOREGROUND; a null list or a missing entry gives false.
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static void sendNotification(Context context, PendingIntent intent, String title, String text) {
        sendNotification(context, intent, title, text, 0);
    }

    /**
     * A status-bar notification that fires the intent when tapped, with the res/raw sound rawSound
     * (0: the default sound).
     */
    public static void sendNotification(Context context, PendingIntent intent, String title, String text, int rawSound) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = rawSound == 0 ? null : Uri.parse("android.resource://" + context.getPackageName() + "/" + rawSound);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 the sound belongs to the channel, and a channel's sound cannot be
            // changed once it is created, so each sound gets its own channel id, e.g. "push0" for
            // the default sound.
            String channel = "push" + rawSound;
            NotificationChannel c = new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_HIGH);
            if (sound != null) {
                c.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            // Creating a channel whose id already exists changes none of its settings, so repeated
            // calls reuse the first one.
            nm.createNotificationChannel(c);
            b = new Notification.Builder(context, channel);
        } else {
            b = new Notification.Builder(context).setSound(sound);
        }
        // setSmallIcon needs a valid resource, so an app without an icon falls back to a system
        // info icon.
        int icon = context.getApplicationInfo().icon;
        b.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(text)
                .setContentIntent(intent).setAutoCancel(true);
        // The id is the current time cast to int, so each notification is posted beside the others
        // instead of replacing the last; two posted in the same millisecond share an id, and the
        // later one replaces the earlier.
        nm.notify((int) System.currentTimeMillis(), b.build());
    }

    /**
     * Opens the system screen where fingerprints are enrolled.
     */
    public static void openFingerPrintSettingPage(Context context) {
        // ACTION_FINGERPRINT_ENROLL exists from API 28, with the security settings before that; if
        // no activity handles the intent, startActivity throws and the general settings open
        // instead.
        Intent intent = new Intent(Build.VERSION.SDK_INT >= 28 ? Settings.ACTION_FINGERPRINT_ENROLL : Settings.ACTION_SECURITY_SETTINGS);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
