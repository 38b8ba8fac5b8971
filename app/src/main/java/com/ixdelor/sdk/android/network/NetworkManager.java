/*
 * Keeps one process-wide NetworkManager, which reads the active network at creation and again on
 * each connectivity broadcast. The current type is held in mType; only a change is logged, passed
 * to GatewayManager.setNetworkType and then handed to each listener, in that order. The receiver
 * is registered on the application context and no reference to it is kept, so it lasts as long as
 * the process.
 */
package com.ixdelor.sdk.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the connectivity of the phone: Wi-Fi or Ethernet (the LAN of the gateways), mobile, or
 * none. Each change goes to GatewayManager, which picks the local or remote path, and to the
 * listeners.
 */
public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();
    private static NetworkManager instance;
    private final Context mContext;
    /**
     * Copy-on-write lets a listener add or remove itself while the receiver iterates; each loop
     * sees a snapshot.
     */
    private final List<NetworkListener> mListeners = new CopyOnWriteArrayList<NetworkListener>();
    /**
     * volatile because the receiver writes it on the main thread while getNetworkType may read it
     * on any thread.
     */
    private volatile GConstant.NetworkType mType;

    public interface NetworkListener {
        void onNetworkStateChange(GConstant.NetworkType state);
    }

    /**
     * synchronized so two first calls cannot create two instances; only the first caller's context
     * is used, and later ones are ignored.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    private NetworkManager(Context context) {
        mContext = context.getApplicationContext();
        mType = readType();
        // GatewayManager gets the starting type before any broadcast arrives, so it has a value
        // even if connectivity never changes.
        GatewayManager.getInstance().setNetworkType(mType);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                GConstant.NetworkType type = readType();
                // Repeats are dropped: two broadcasts that both read WifiConnected notify only
                // once.
                if (type != mType) {
                    GLog.i(TAG, "network " + mType + " -> " + type);
                    mType = type;
                    GatewayManager.getInstance().setNetworkType(type);
                    for (NetworkListener l : mListeners) {
                        l.onNetworkStateChange(type);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 a runtime receiver must declare whether it is exported; a non-exported
            // one still gets this system broadcast.
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    private GConstant.NetworkType readType() {
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null result means there is no default network.
        if (info == null || !info.isConnected()) {
            return GConstant.NetworkType.NoNetwork;
        }
        int t = info.getType();
        // Ethernet counts with Wi-Fi as the local path to the gateways; any other connected type
        // counts as MobileConnected.
        return t == ConnectivityManager.TYPE_WIFI || t == ConnectivityManager.TYPE_ETHERNET
                ? GConstant.NetworkType.WifiConnected : GConstant.NetworkType.MobileConnected;
    }

    public GConstant.NetworkType getNetworkType() {
        return mType;
    }

    public void addListener(NetworkListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(NetworkListener listener) {
        mListeners.remove(listener);
    }
}
