package com.evsabex.ismartandroid2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * Runs the scenes set to start by the phone's location. The app keeps no position of the home
 * for them, so there is nothing to watch: it stops at once.
 */
public class SenceAutoExcuteByLocationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GLog.i("SenceAutoExcuteByLocationService", "no location scene to watch");
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
