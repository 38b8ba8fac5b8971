/*
 * Wraps one device behind a gateway. Commands go out through the shared NetworkServiceConnector
 * with a callback registered under their sequence number. Each reply is turned into T by
 * reflection, kept in status and passed to the listener as success or failure according to its
 * func byte. A blocking path pairs a sequence number with a latch: add, send, requireWait,
 * getResponse, then deleteLatchSeqUion, which must come last because getResponse reads the entry
 * it removes. doAction turns a scene action's text data into command bytes.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.ICallback;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.response.BaseResponse;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * A device behind a gateway: sends its commands through NetworkServiceConnector and turns each
 * reply into the response type T.
 */
public abstract class AbstarctDevice<T extends BaseResponse> implements IDevice {
    private static final int WAIT_SECONDS = 5;
    protected NetworkServiceConnector netService;
    /**
     * The value from getSeqH that each getSeq call receives when a new sequence number is drawn.
     */
    protected int seqH;
    protected T status;
    protected DeviceListener<T> callbackInterface;
    protected int deviceType;
    protected int deviceVersion;
    protected String deviceMac;
    protected String gwMac;
    protected boolean remoteMode;
    protected DeviceInfo info;
    private final ConcurrentMap<Integer, LatchSeqUion> latches = new ConcurrentHashMap<Integer, LatchSeqUion>();

    public AbstarctDevice(int deviceType, int ver, String mac, String gwMac) {
        this.deviceType = deviceType;
        this.deviceVersion = ver;
        this.deviceMac = mac;
        this.gwMac = gwMac;
        netService = NetworkServiceConnector.getInstance();
        seqH = netService.getSeqH();
    }

    @Override
    public void setInfo(DeviceInfo info) {
        this.info = info;
    }

    public void setListener(DeviceListener<T> l) {
        callbackInterface = l;
    }

    public void setRemoteMode(boolean remote) {
        remoteMode = remote;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public int getDeviceVersion() {
        return deviceVersion;
    }

    public void queryStatus() {
        getStatusMethod(netService.getSeq(seqH));
    }

    protected void getStatusMethod(int seq) {
        // A status query is func 8 with no data or control bytes; its reply goes through the same
        // dispatch as any command.
        sendCMD(false, (byte) 8, seq, null, null);
    }

    public void callbackSuccess(T result) {
        // status keeps the last parsed reply, failed ones included, and is set before the listener
        // runs.
        status = result;
        if (callbackInterface != null) {
            callbackInterface.onSuccess(result);
        }
    }

    public void callbackFail(T result) {
        status = result;
        if (callbackInterface != null) {
            callbackInterface.onFail(result);
        }
    }

    protected void sendCMD(boolean isLearningState, byte func, final int seq, byte[] data, byte[] controlFunc) {
        // Registered before sending, so a reply that comes back at once already finds its
        // callback; the callback removes itself on the first reply.
        netService.registerCallback(seq, new ICallback() {
            @Override
            public void callback(Packet packet) {
                netService.unregisterCallback(seq);
                dispatch(packet);
            }
        });
        netService.sendPacket(isLearningState, remoteMode, (byte) deviceType, (byte) deviceVersion, func, seq,
                ConvertUtils.boxAddrStringToByteArray(deviceMac), data, controlFunc, gwMac);
    }

    /**
     * The callback stays registered for every answer until the search fails.
     */
    protected void sendFindDeviceCMD(byte type, byte ver, byte func, final int seq, byte[] deviceMac, String ignoreMac) {
        netService.registerCallback(seq, new ICallback() {
            @Override
            public void callback(Packet packet) {
                if (packet.getFunc() == 0) {
                    netService.unregisterCallback(seq);
                }
                dispatch(packet);
            }
        });
        netService.sendPktFindDevice(type, ver, func, seq, deviceMac, ignoreMac);
    }

    private void dispatch(Packet packet) {
        T result = parse(packet);
        // Failure replies are parsed into T as well, so T's constructor must accept a failed
        // packet.
        if (packet.getFunc() == 0x00) {
            callbackFail(result);
        } else {
            callbackSuccess(result);
        }
    }

    @SuppressWarnings("unchecked")
    private T parse(Packet packet) {
        Type t = getClass().getGenericSuperclass();
        // Walks up from the runtime class to the first parameterised superclass, so a subclass of
        // a subclass still finds T.
        while (!(t instanceof ParameterizedType)) {
            t = ((Class<?>) t).getGenericSuperclass();
        }
        try {
            Class<T> c = (Class<T>) ((ParameterizedType) t).getActualTypeArguments()[0];
            // T needs a public constructor taking a Packet; any reflective failure becomes an
            // IllegalStateException on the reply path.
            return c.getConstructor(Packet.class).newInstance(packet);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected LatchSeqUion addLatchSeqUion(int seq) {
        LatchSeqUion l = new LatchSeqUion(seq);
        // Returns null when the sequence number already has a latch, and leaves the existing latch
        // in place.
        return latches.putIfAbsent(seq, l) == null ? l : null;
    }

    protected void requireWait(LatchSeqUion l) {
        try {
            // Waits at most five seconds. A timeout just returns, and getResponse then reports
            // result false.
            l.latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    protected JSONObject getResponse(int seq) {
        LatchSeqUion l = latches.get(seq);
        // A missing latch and a wait that timed out both yield a fresh {"result": false}.
        if (l == null || l.response == null) {
            JSONObject obj = new JSONObject();
            obj.put("result", false);
            return obj;
        }
        return l.response;
    }

    protected void deleteLatchSeqUion(LatchSeqUion l) {
        latches.remove(l.seq);
    }

    protected void addResponse(int seq, JSONObject response, boolean success) {
        LatchSeqUion l = latches.get(seq);
        // Only the first response counts and releases the waiter; the result flag is written into
        // the caller's object.
        if (l != null && l.response == null) {
            response.put("result", success);
            l.response = response;
            l.latch.countDown();
        }
    }

    /**
     * A scene-catalogue action: func cmd with the action's data ("ff-00-7f" hex bytes, "3,10"
     * decimal bytes, a lone number one byte, or four above 255; none when empty).
     */
    public void doAction(int cmd, String data) {
        byte[] bytes = new byte[0];
        // The dash form is tested first. Hex parts wider than a byte keep only their low byte, so
        // "1ff" gives 0xFF.
        if (data != null && data.contains("-")) {
            String[] part = data.split("-");
            bytes = new byte[part.length];
            for (int i = 0; i < part.length; i++) {
                bytes[i] = (byte) Integer.parseInt(part[i].trim(), 16);
            }
        } else if (data != null && data.contains(",")) {
            String[] part = data.split(",");
            bytes = new byte[part.length];
            for (int i = 0; i < part.length; i++) {
                bytes[i] = (byte) Integer.parseInt(part[i].trim());
            }
        } else if (data != null && !data.trim().isEmpty()) {
            long v = Long.parseLong(data.trim());
            bytes = v > 0xFF ? ConvertUtils.intToBytes2((int) v) : new byte[]{(byte) v};
        }
        // Null or blank data still sends the command, with an empty array rather than null.
        sendCMD(false, (byte) cmd, netService.getSeq(seqH), bytes, null);
    }
}
