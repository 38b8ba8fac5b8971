package com.evsabex.ismartandroid2.controlService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;

/**
 * Every few minutes (the keep-alive alarm) asks each gateway for its status again.
 */
public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkServiceConnector.getInstance().refreshGatewayStatus();
    }
}
