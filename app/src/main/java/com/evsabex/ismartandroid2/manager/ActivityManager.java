package com.evsabex.ismartandroid2.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.evsabex.ismartandroid2.ui.settings.UserQRActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a screen by its key.
 */
public class ActivityManager {
    private static final Map<String, Class<?>> ACTIVITIES = new HashMap<String, Class<?>>();

    static {
        ACTIVITIES.put("ACTIVITY_VOICE", VoiceActivity.class);
        ACTIVITIES.put("ACTIVITY_USER_QRCODE", UserQRActivity.class);
        // a code of several devices (a package), handed to the add-device screen
        ACTIVITIES.put("ACTIVITY_PACKAGE_SCAN", MipcaActivityCapture.class);
        // the account's QR code (its app key) is what another app scans to link the account
        ACTIVITIES.put("ACTIVITY_ACCOUNT_ASSOCIATION", UserQRActivity.class);
    }

    public static void gotoActivity(Context context, String key, Bundle extras) {
        Intent intent = new Intent(context, ACTIVITIES.get(key));
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
