/*
 * Copies the addressing and payload fields of a received Packet into plain fields at construction,
 * and afterwards only reads them. Subclasses interpret data. The constructor decides which address
 * names the sender: the packet's source address, or the device (destination) address when func is
 * 0 or the source is missing or all zeros. getModelJSONObj exports the addressing fields but not
 * seq or data.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

/**
 * A device reply read from its packet; func 0x00 marks a failed request.
 */
public class BaseResponse {
    protected String mac;
    protected String destMac;
    protected String ip;
    protected int port;
    protected int seq;
    protected int version;
    protected boolean remote;
    protected byte[] data;

    public BaseResponse(Packet packet) {
        byte[] src = packet.getSrcMac();
        destMac = ConvertUtils.boxAddrByteArrayToString(packet.getDeviceMac());
        String srcMac = src == null ? null : ConvertUtils.boxAddrByteArrayToString(src);
        // Example: source bytes that are all zero render as "0000000000000000", which matches 0*,
        // so mac falls back to destMac. An empty source array renders as "" and also matches.
        boolean hasSrc = packet.getFunc() != 0 && srcMac != null && !srcMac.matches("0*");
        mac = hasSrc ? srcMac : destMac;
        ip = packet.getSrcIPString();
        port = packet.getSrcPort();
        seq = packet.getSeq();
        // Masked to 0..255, so a version byte such as 0x90 reads as 144 instead of a negative
        // number.
        version = packet.getDeviceVersion() & 0xFF;
        remote = packet.isRomete();
        // Never null. A missing payload becomes an empty array, so subclasses can test data.length
        // without a null check.
        data = packet.getData() == null ? new byte[0] : packet.getData();
    }

    public String getMac() {
        return mac;
    }

    public String getdestMac() {
        return destMac;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getSeq() {
        return seq;
    }

    public int getVersion() {
        return version;
    }

    public boolean isRemote() {
        return remote;
    }

    public byte[] getData() {
        return data;
    }

    public JSONObject getModelJSONObj() {
        JSONObject obj = new JSONObject();
        obj.put("mac", mac);
        obj.put("destMac", destMac);
        obj.put("ip", ip);
        obj.put("port", port);
        obj.put("version", version);
        obj.put("remote", remote);
        return obj;
    }
}
