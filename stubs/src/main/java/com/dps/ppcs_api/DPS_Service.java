package com.dps.ppcs_api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the P2P push SDK's background service: the app starts it and it stays running;
 * no doorbell push server exists here, so it holds no connection.
 */
public class DPS_Service extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("DPS_Service", "started");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
