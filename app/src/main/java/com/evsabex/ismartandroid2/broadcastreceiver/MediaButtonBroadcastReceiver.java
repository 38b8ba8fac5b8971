/*
 * Reacts to media-button broadcasts by opening the voice screen, and logs any other broadcast it
 * receives with its state extra.
 */
package com.evsabex.ismartandroid2.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * A press of the headset button opens voice control.
 */
public class MediaButtonBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key release acts, so one press, which sends a down and an up event, opens
            // the screen once.
            if (key != null && key.getAction() == KeyEvent.ACTION_UP) {
                ActivityManager.gotoActivity(context, "ACTIVITY_VOICE", null);
            }
        } else {
            GLog.i("MediaButton", "headset plugged: " + intent.getIntExtra("state", 0));
        }
    }
}
