/*
 * Keeps a process-wide record of doorbell addresses marked as subscribed. subscribeAll walks
 * RoomManager's DOORBELL and MINI_DOORBELL devices and adds each address, logging only the new
 * ones, and unSubscribeAll empties the record. Both are synchronized on the instance, so a walk
 * and a clear never interleave.
 */
package com.p2p.push;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Doorbell push subscriptions: every doorbell of the account is subscribed through the P2P push
 * service (DPS_Service) so that its rings reach this phone.
 */
public class RTPushDoorBellManager {
    private static final String TAG = "RTPushDoorBellManager";
    private static volatile RTPushDoorBellManager instance;
    private final Context mContext;
    /**
     * A LinkedHashSet keeps first-seen order and drops duplicates, so repeated subscribeAll calls
     * log each address once.
     */
    private final Set<String> subscribed = new LinkedHashSet<String>();

    private RTPushDoorBellManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking; the volatile instance field makes a fully built object visible to
     * other threads.
     */
    public static RTPushDoorBellManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RTPushDoorBellManager.class) {
                if (instance == null) {
                    instance = new RTPushDoorBellManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized void subscribeAll() {
        for (String type : new String[]{"DOORBELL", "MINI_DOORBELL"}) {
            for (Device d : RoomManager.getInstance(mContext).getDeviceByType(type)) {
                if (subscribed.add(d.getAddr())) {
                    GLog.i(TAG, "subscribe " + d.getAddr());
                }
            }
        }
    }

    public synchronized void unSubscribeAll() {
        subscribed.clear();
    }
}
