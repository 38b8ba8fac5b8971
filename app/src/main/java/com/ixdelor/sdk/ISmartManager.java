package com.ixdelor.sdk;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.sdk.db.DbLibHelper;

/**
 * Start of the SDK: its database and the gateways the network core watches.
 */
public class ISmartManager {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    /**
     * Opens (creating or upgrading) the database; the DAOs reach it through this context.
     */
    public static void init(Context ctx) {
        sContext = ctx.getApplicationContext();
        DbLibHelper.getInstance(sContext).getWritableDatabase();
    }

    /**
     * Replaces the network core's gateways with the stored ones.
     */
    public static void loadGateway(Context ctx) {
        NetworkServiceConnector net = NetworkServiceConnector.getInstance();
        net.clearGateway();
        for (GatewayInfo gw : RoomManager.getInstance(ctx).getGateways()) {
            if (gw.getDeviceInfo() != null) {
                net.addGateway(gw.getDeviceInfo().getAddr());
            }
        }
    }
}
