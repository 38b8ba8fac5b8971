/*
 * Drives a gateway: status and device-list requests (command 8), a LAN search packet, and a
 * device-discovery session. startQueryDevice sends command 68 and starts a timer that polls
 * command 71 for newly found devices. stopQueryDevice sends 69, tears the timer down and clears
 * packets for seqH. Replies come back through callbackSuccess or callbackFail. Both record the
 * response JSON under its sequence number, and searchGatewayInLanSyn waits for and reads that
 * record.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class Gateway extends AbstarctDevice<GatewayResponse> {
    private static final String TAG = "Gateway";
    private TimerTask task = null;
    private Timer timer;
    /**
     * Obtained lazily on the first timer tick, where 0 means not yet allocated. It is then reused
     * by every later discovery session.
     */
    private int mFoundDeviceSeqH;
    /**
     * Only the one-argument constructor sets this. An instance made with the no-argument
     * constructor sends start and stop with high part 0.
     */
    private int mFunSeqH;

    public Gateway() {
        super(0, 0, "", null);
    }

    /**
     * The address serves as both the device mac and the gateway mac.
     */
    public Gateway(String mac) {
        super(0, 0, mac, mac);
        mFunSeqH = netService.getSeqH();
    }

    @Override
    protected void getStatusMethod(int seq) {
        if (getDeviceMac() == null) {
            return;
        }
        sendCMD(false, (byte) 8, seq, null, null);
    }

    public void searchGatewayInLan(String localMac) {
        int seq = netService.getSeq(seqH);
        searchGateway(seq, localMac);
    }

    private void searchGateway(int seq, String localMac) {
        GLog.d(TAG, "发送查找网关请求,seq:" + seq);
        sendFindDeviceCMD((byte) 0, (byte) 0, (byte) -1, seq, new byte[8], localMac);
    }

    public void getDeviceList() {
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 8, seq, null, null);
    }

    public String searchGatewayInLanSyn(String localMac) {
        int seq = netService.getSeq(seqH);

        // The latch is registered for seq before the request is sent, so the reply keyed by that
        // seq already has a waiter. If registration returns null, nothing is sent and
        // {"result":false} is returned.
        LatchSeqUion latchUion = addLatchSeqUion(seq);
        if (latchUion != null) {
            searchGateway(seq, localMac);
            requireWait(latchUion);
            JSONObject resultJSONObj = getResponse(seq);
            deleteLatchSeqUion(latchUion);
            return resultJSONObj.toString();
        }
        JSONObject resultJSONObj = new JSONObject();
        resultJSONObj.put("result", false);
        return resultJSONObj.toString();
    }


    public void startQueryDevice() {
        int seq = netService.getSeq(mFunSeqH);
        // begin device discovery on the gateway
        sendCMD(false, (byte) 68, seq, null, null);
        GLog.v(TAG, "startStatus:" + getDeviceVersion());

        if (timer == null) {
            // A daemon Timer does not keep the JVM alive after other threads end.
            timer = new Timer(true);
        }
        // The task == null guard stops a repeated start from scheduling a second poll. The first
        // poll runs after 500 ms, then every 8300 ms.
        if (timer != null && task == null) {
            task = createQueryDeviceHasFoundTask();
            timer.schedule(task, 500, 8300);
        }
    }

    public void stopQueryDevice() {
        int seq = netService.getSeq(mFunSeqH);
        // end device discovery on the gateway
        sendCMD(false, (byte) 69, seq, null, null);
        // Both fields are nulled so the next startQueryDevice builds fresh ones, because a
        // cancelled java.util.Timer rejects new schedules.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        netService.clearSameTypePacket(seqH);
    }

    private TimerTask createQueryDeviceHasFoundTask() {

        return new TimerTask() {
            @Override
            public void run() {
                // Ticks that run while the gateway has no address send nothing.
                if (getDeviceMac() == null) {
                    return;
                }
                GLog.i(TAG, "get new device........");
                if (mFoundDeviceSeqH == 0) {
                    mFoundDeviceSeqH = netService.getSeqH();
                }
                int sequence = netService.getSeq(mFoundDeviceSeqH);
                // ask the gateway for the devices found so far
                sendCMD(false, (byte) 71, sequence, null, null);
            }
        };
    }


    @Override
    public void callbackSuccess(GatewayResponse result) {
        GLog.d(TAG, "查到网关");
        // status is set before the listener is told. addResponse then stores the JSON under the
        // reply's seq with success true, and this is what searchGatewayInLanSyn reads.
        status = result;
        if (callbackInterface != null) {
            callbackInterface.onSuccess(result);
        }
        //查询Status成功
        addResponse(result.getSeq(), result.getModelJSONObj(), true);
    }


    @Override
    public void callbackFail(GatewayResponse result) {
        status = result;

        GLog.d(TAG, "查询失败");
        if (callbackInterface != null) {
            callbackInterface.onFail(result);
        }
        //查询失败
        addResponse(result.getSeq(), result.getModelJSONObj(), false);
    }

}
