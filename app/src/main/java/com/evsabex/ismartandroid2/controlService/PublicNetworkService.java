package com.evsabex.ismartandroid2.controlService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;

/**
 * Keeps the connection to the gateways over the public network: each start refreshes their status.
 */
public class PublicNetworkService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetworkServiceConnector.getInstance().refreshGatewayStatus();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
