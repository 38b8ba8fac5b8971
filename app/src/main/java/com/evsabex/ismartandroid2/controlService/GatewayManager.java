/*
 * Keeps a shared in-memory list of gateway status records and polls them every ten seconds on a
 * daemon timer, recording each as offline (0), local online (1) or remote online (2). On Wi-Fi
 * each gateway is queried directly in local mode. Otherwise, gateways with a known control server
 * are queried in remote mode, and the rest go through one HTTP online-status request whose reply
 * stores their control server before a remote query is sent. Replies arrive through onSuccess and
 * onFail, which update the record through UpdateBoxBinddingStatus and notify the registered
 * listeners when the status changed. A failed local query always falls back to a remote query for
 * that gateway.
 */
package com.evsabex.ismartandroid2.controlService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Gateway;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理所有网关设备 loop:每隔10s 查询一次网关状态
 */
public class GatewayManager implements DeviceListener<GatewayResponse> {
    private static final String TAG = GatewayManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed manager.
     */
    private static volatile GatewayManager instance;
    
    /**
     * A local reply whose IP equals this value is stored with the broadcast address instead of
     * that IP.
     */
    private String sIp;
    
    byte mSeqH;
    byte mRemoteSeqH; 
    private Timer mGwTimer;
    /**
     * A plain list, so a listener registered twice is notified twice, and unregistering removes
     * only its first entry.
     */
    private List<GatewayStatusChangedListener> listenerList;

    /**
     * Decides whether queries go out locally (WifiConnected) or remotely. NoNetwork stops
     * refreshing, and any other value, including null, takes the remote path.
     */
    private GConstant.NetworkType netType;
    
    private GatewayManager() {
        listenerList = new ArrayList<GatewayStatusChangedListener>();
        // Daemon timer, so polling does not keep the process alive on its own.
        mGwTimer = new Timer(true);
        // qureyGWTask is declared further down, but instance initializers run before this body, so
        // it is already set here. The first poll runs at once (delay 0).
        mGwTimer.schedule(qureyGWTask, 0, TIMER_INTERVAL);
    }

    /**
     * Register a listener to get the status change
     * @param listener
     */
    public void registerGateStatusChangedListner(GatewayStatusChangedListener listener) {
        listenerList.add(listener);
    }
    
    /**
     * Unregister the listener.
     * @param listener
     */
    public void unregisterGateStatusChangedListner(GatewayStatusChangedListener listener) {
        listenerList.remove(listener);
    }
    
    /**
     * The first call creates the manager and so starts the polling timer.
     */
    public static GatewayManager getInstance() {
        if (instance == null) {
            synchronized (GatewayManager.class) {
                if (instance == null) {
                    instance = new GatewayManager();
                }
            }
        }
        return instance;
    }
    
    public GatewayStatus getGatewayStatus(String mac) {
        // With auto refresh off, each call builds a new record reporting remote online (2) with
        // the published control server, so changes to it never reach the list.
        if (!mAutoRefresh) {
            GatewayStatus gs = new GatewayStatus(mac, 2);
            gs.setControlSrvIpaddr(PublishHelper.getControlServerIP());
            gs.setControlSrvPort(PublishHelper.getControlServerPort());
            return gs;
        }
        // Case-insensitive MAC match; returns null when the gateway is not listed.
        for (GatewayStatus gatewayStatus : BoxesOnlineStatus) {
            if (gatewayStatus.getMac().equalsIgnoreCase(mac))
                return gatewayStatus;
        }
        return null;
    }
    
    public GatewayStatus getLocalGateway() {
    	// Returns the first record in list order whose status is local online (1).
    	for(GatewayStatus gatewayStatus : BoxesOnlineStatus) {
    		if(gatewayStatus.getOnlineStatus() == 1) {
    			return gatewayStatus;
    		}
    	}
    	return null;
    }
    
    public boolean deleteGateway(String mac) {
        GatewayStatus gs;
        // Iterators of a CopyOnWriteArrayList walk a snapshot, so removing inside the loop does
        // not throw. Only the first matching MAC is removed.
        for (Iterator<GatewayStatus> it = BoxesOnlineStatus.iterator(); it.hasNext();) {
            gs = it.next();
            if (gs.getMac().equalsIgnoreCase(mac)) {
                BoxesOnlineStatus.remove(gs);
                return true;
            }
        }
        return false;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        // Affects both the timer task and the result of getGatewayStatus.
        mAutoRefresh = autoRefresh;
    }
    /**
     * 定时自动轮询
     */
    private static final int TIMER_INTERVAL = 10 * 1000;
    private boolean mAutoRefresh = true;
    TimerTask qureyGWTask = new TimerTask() {
        @Override
        public void run() {
            // 发送查询网关设备数据包
            if (mAutoRefresh) {                
                // Passing null queries every listed gateway.
                RefreshGatewayStatus(null);
            }
        }
    };
    
    /**
     * Refresh one gateway or refresh all gateways.
     * @param address  null, all.  address, specific. 
     * @return false if there is no network, otherwise true
     */
    public boolean RefreshGatewayStatus(String address) {
        // True only means queries were sent; the results arrive later through onSuccess or onFail.
        if (netType == GConstant.NetworkType.NoNetwork) {
            return false;
        }
        
        //Send local or remote query.
        sentAckToBox(address);
        
        return true;
    }
    
    private void sentAckToBox(String address) {
        if (netType == GConstant.NetworkType.WifiConnected) {
            for (GatewayStatus gs : BoxesOnlineStatus) {
                // This branch compares MACs case-sensitively, unlike the lookups elsewhere.
                if (address != null && !address.equals(gs.getMac())) {
                    continue;
                }
                // Each reply or failure comes back asynchronously to this manager's onSuccess or
                // onFail.
                Gateway gw = (Gateway) DeviceFactory.buildDevice(0, 0, gs.getMac(), null);
                gw.setRemoteMode(false);
                gw.setListener(GatewayManager.this);
                gw.getDeviceList();                    
            }
        } else {
            GLog.d("NetworkManager", "非WIFI连接，查询远程");
            if (address != null) {
                // Holds at most one match; if none is found, the empty list sends no request.
                List<GatewayStatus> list = new ArrayList<GatewayStatus>();
                for (GatewayStatus gs : BoxesOnlineStatus) {
                    if (gs.getMac().equals(address)) {
                        list.add(gs);
                        break;
                    }
                }
                GetRemoteBoxOnlineStatus(list);
            } else {
                // Passes the live list.
                GetRemoteBoxOnlineStatus(BoxesOnlineStatus);
            }
        }
    }
    
    /**
     * 获取远程网关在线状态
     * 
     * @param queryGatewayStatus 要查询的网关
     */
    
    private void GetRemoteBoxOnlineStatus(List<GatewayStatus> queryGatewayStatus) {
        if (netType == GConstant.NetworkType.NoNetwork) {
            return;
        }
        GLog.d(TAG, "GetRemoteBoxOnlineStatus");
        mRemoteSeqH = (byte)(-1);
        List<String> queryGateway = new ArrayList<String>();
        for (GatewayStatus gs : queryGatewayStatus) {
            String ip = gs.getControlSrvIpaddr();
            int port = gs.getControlSrvPort();
            // A null or empty control server IP means the server is still unknown, so the MAC
            // joins the batched HTTP lookup.
            if (ip == null || "".equals(ip)) {
                queryGateway.add(gs.getMac());
            } else {
                getGatewayRemoteStatus(gs.getMac(), ip, port);
            }
        }
        // The HTTP request is sent only when at least one gateway still lacks a control server.
        if (queryGateway.size() > 0) {
            RemoteDeviceControlService.getinstance().GetBoxOnlineStatus(queryGateway, httpHandler);
        }
    }

    private void getGatewayRemoteStatus(String gw, String ip, int port) {
        // When auto refresh is on, an unlisted MAC is skipped. When it is off, getGatewayStatus
        // always returns a record, so the query always goes out.
        GatewayStatus gs = getGatewayStatus(gw);
        if (gs == null) {
            return;
        }
        
        Gateway gateway = (Gateway) DeviceFactory.buildDevice(0, 0, gw, null);
        gateway.setRemoteMode(true);
        gateway.setListener(GatewayManager.this);
        gateway.getDeviceList(); 
    }
    
    private AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(Throwable error, String content) {
            // On failure only a log line is written, and the records keep their current status.
            GLog.e(TAG, "GetRemoteBoxOnlineStatus failed............. ");
        }
        
        @Override
        public void onSuccess(int status, String content) {
            try{
                if ( content == null ) {
                    return;
                }

                // Expects an object with a boolean "result" and a "value" array whose entries
                // carry "mac" and "controlServerIP".
                JSONObject resp = JSONObject.parseObject(content);
                boolean resultflag = resp.getBoolean("result");
                GLog.e(TAG, "http receive :"+content);
                if (resultflag) {
                    JSONArray jsonArr = resp.getJSONArray("value");
                    for (int i = 0; i < jsonArr.size(); i++) {
                        JSONObject returnval = jsonArr.getJSONObject(i);
                        boolean onlinestatus = returnval.getBoolean("online");
                        String lastOnlineIP = returnval.getString("lastOnlineIP");
                        GLog.d(TAG, "lastOnlineIP = " + lastOnlineIP);
                        String ControlServerIP = returnval.getString("controlServerIP");
                        // Every entry gets port 4002; no port is read from the reply.
                        int ControlServerPort = 4002;
                        String gateaddr = returnval.getString("mac");
                        // Stored before querying, so the next poll queries this gateway directly
                        // and skips the HTTP lookup.
                        updateControlServerIP(gateaddr, ControlServerIP, ControlServerPort);
                        getGatewayRemoteStatus(gateaddr, ControlServerIP,ControlServerPort);
                    }
                } else {
                    GLog.d(TAG, "onSuccess. resultflag = false");
                }
            } catch (JSONException e) {
                // A malformed reply is printed and dropped.
                e.printStackTrace();
            } 
        }
    };
    
    /**
     * 更新网关的绑定、在线状态
     * 
     * @param bs
     * @param onlineStatus
     * @param response
     * @return 状态是否改变
     */
    public boolean UpdateBoxBinddingStatus(GatewayStatus bs, int onlineStatus, GatewayResponse response) {
        boolean changed = false;
        String ip = response.getIp();
        int port = response.getPort();
        
        // changed is computed before the priority check below, but that check returns false
        // anyway.
        if (onlineStatus != bs.getOnlineStatus()) {
            changed = true;
        }
        
        //优先级，本地在线高于远程在线
        if (bs.getOnlineStatus() == 1 && onlineStatus == 2) {
            return false;
        }

        bs.setDeviceList(response.getDeviceList());
        bs.setOnlineStatus(onlineStatus);
        
        if (!response.getMac().equalsIgnoreCase(bs.getMac())) {
            ip = GConstant.BROADCAST_IP;
            port = GConstant.BROADCAST_DEST_PORT;
            GLog.d(TAG, "设置 本地 网关 的 ip " + ip);
        } else if (ip == null || ip.equals("0.0.0.0")) {
            ip = GConstant.BROADCAST_IP;
            port = GConstant.BROADCAST_DEST_PORT;
            GLog.d(TAG, "设置 本地 网关 的 ip " + ip);
        } else if (ip.equals(sIp)) {
            ip = GConstant.BROADCAST_IP;
            port = GConstant.BROADCAST_DEST_PORT;
            GLog.d(TAG, "设置 本地 网关 的 ip " + ip);
        } 
        
        if (onlineStatus != 2) {
            GLog.d(TAG, "设置 本地 网关 的 ip " + ip);
            bs.setLocalIP(ip);
            bs.setLocalPort(port);
        }
        
        return changed;
    }
    
    private void updateControlServerIP(String gateaddr, String ip, int port) {
        // Updates the first case-insensitive match; an unlisted MAC does nothing.
        for (int i = 0; i < BoxesOnlineStatus.size(); i++) {
            GatewayStatus bs =  BoxesOnlineStatus.get(i);
            if (bs.getMac().equalsIgnoreCase(gateaddr)) {
                bs.setControlSrvIpaddr(ip);
                bs.setControlSrvPort(port);
                return;
            }
        }
    }
    
    /**
     * 在网关列表中查找是否存在对应的网关。
     * @param mac
     * @return
     */
    public GatewayStatus findGatewary(String mac) {
        // Null or empty MAC returns null without scanning.
        if (mac == null || mac.equals("")) {
            return null;
        }
        
        for (GatewayStatus box : BoxesOnlineStatus) {
            if (box.getMac().equalsIgnoreCase(mac)) {
                return box;
            }
        }
        
        return null;
    }
    
    /**
     * 设置所有网关的状态并通知监听者
     * @param status
     */
    public void setAllGatewayStatus(int status) {
        for (int i = 0; i < BoxesOnlineStatus.size(); i++) {
            GatewayStatus gs = BoxesOnlineStatus.get(i);
            int oldStauts = gs.getOnlineStatus();
            gs.setOnlineStatus(status);
            // Every listener is told about every gateway, even when the status did not change.
            for (GatewayStatusChangedListener listener : listenerList) {
                listener.onGatewayStatusChanged(gs, oldStauts);
            }
        }
    }
    
    public List<GatewayStatus> getBoxesOnlineStatus() {
        // Returns the live list, so callers' changes affect the manager.
        return BoxesOnlineStatus;
    }
    
    /**
     * Copy-on-write, so the timer thread, reply callbacks and callers can iterate while others add
     * or remove. Each loop sees a snapshot.
     */
    private List<GatewayStatus> BoxesOnlineStatus = new CopyOnWriteArrayList<GatewayStatus>();
    
    public void setNetworkType(GConstant.NetworkType type) {
        netType = type;
    }
    
    @Override
    public void onSuccess(GatewayResponse sr) {
        String gatewayMac = sr.getMac();         
        GatewayStatus gw = findGatewary(gatewayMac);
        
        if (!sr.isRemote()) {
            String gatewayIp = sr.getIp();
            int gateport = sr.getPort();
            String destMac = sr.getdestMac();
            
            // A local reply addressed to a different MAC than the gateway's own is handled as a
            // failure of that gateway.
            if (!destMac.equalsIgnoreCase(gatewayMac)) {
                onFail(sr);
                return;
            }

            GLog.d(TAG, "收到网关数据包 包内源地址 :" + gatewayIp + "端口" + gateport);
            
            if (gw == null) {
                GLog.d(TAG, "网关不存在!!");
                return;
            }

            GLog.i("   gatewayIp:" + gatewayIp + "   gateport:" + gateport);
            
            gw.setDeviceList(sr.getDeviceList());
            int oldStauts = gw.getOnlineStatus();
            // Local replies mark the gateway 1, and listeners get the old status only when
            // UpdateBoxBinddingStatus reports a change.
            if (UpdateBoxBinddingStatus(gw, 1, sr)) {
                for (GatewayStatusChangedListener listener : listenerList) {
                    listener.onGatewayStatusChanged(gw, oldStauts);
                }
            }
        } else {
            if (gw == null) {
                GLog.d(TAG, "网关不存在!!");
                return;
            }
            
            gw.setDeviceList(sr.getDeviceList());
            int oldStauts = gw.getOnlineStatus();
            // Remote replies mark 2. A gateway already at 1 gets no status change and no
            // notification, though its device list was replaced just above.
            if (UpdateBoxBinddingStatus(gw, 2, sr)) {
                for (GatewayStatusChangedListener listener : listenerList) {
                    listener.onGatewayStatusChanged(gw, oldStauts); 
                }
            }
            GLog.d(TAG, gatewayMac + " 远程在线。");
        }
    }

    @Override
    public void onFail(GatewayResponse sr) {
        GLog.d(TAG, "查询盒子失败:" + sr.getMac());
        String mac = sr.getMac();
        GatewayStatus gw = findGatewary(mac);
        if (gw == null) {
            GLog.e(TAG, "网关不存在");
            return;
        }
        int oldStauts = gw.getOnlineStatus();
        if (!sr.isRemote()) {
            //考虑单播没有响应的情形，本地查询不成功，如果状态为远程在线，不显示为离线。
            if (gw != null && gw.getOnlineStatus() != 2) {
                if (UpdateBoxBinddingStatus(gw, 0, sr)) {
                    GLog.d(TAG, "网关状态变为离线。" + sr.getSeq());
                    for (GatewayStatusChangedListener listener : listenerList) {
                        listener.onGatewayStatusChanged(gw, oldStauts);
                    }
                }
            }
            
            GLog.d(TAG, "查询本地盒子失败开始查询远程");
            List<GatewayStatus> list = new ArrayList<GatewayStatus>();
            list.add(gw);
            // Every local failure, whatever the status above, triggers a remote query for this one
            // gateway.
            GetRemoteBoxOnlineStatus(list);
        } else {
            GLog.d(TAG, "查询远程失败");
            
            // A remote failure marks offline only from 2 or -1. Example: a gateway at 2 whose
            // remote query fails moves to 0, and listeners receive old status 2. A gateway at 1
            // stays at 1.
            if (gw != null && (gw.getOnlineStatus() == 2 || gw.getOnlineStatus() == -1)) {
                if (UpdateBoxBinddingStatus(gw, 0, sr)) {
                    for (GatewayStatusChangedListener listener : listenerList) {
                        listener.onGatewayStatusChanged(gw, oldStauts);
                    }
                }
            }
        }
    }
    
    public interface GatewayStatusChangedListener {
        /**
         * Called after the record is updated, with the record itself and the status it held
         * before.
         */
        public void onGatewayStatusChanged(GatewayStatus gateway, int oldStatus);
    }
}
