/*
 * Carries a frame's header (device type, version, function), the sequence number shared by a
 * request and its reply, and the target MAC and payload. Routing details are set after
 * construction: the remote or local path, the learning state, and the destination and source
 * addresses. Apart from func, the header and payload are fixed by the constructor.
 */
package com.ixdelor.ismartandroid2.aidl;

import java.net.InetAddress;

/**
 * One device command or reply. On the wire it is the frame of LocalProtocol.
 */
public class Packet {
    private byte deviceType;
    private byte deviceVersion;
    private byte func;
    /**
     * Callbacks are registered under this number, so a request and its reply are paired by it.
     */
    private int seq;
    private byte[] deviceMac;
    private byte[] data;
    private byte[] controlFunc;
    private boolean remote;
    private boolean isLearningState;
    private String ignoreMac;
    private String destIp;
    private int destPort;
    private byte[] srcMac;
    private byte[] src_ip;
    private int srcPort;

    public Packet(byte deviceType, byte deviceVersion, byte func, int seq, byte[] deviceMac, byte[] data,
                  byte[] controlFunc) {
        this.deviceType = deviceType;
        this.deviceVersion = deviceVersion;
        this.func = func;
        this.seq = seq;
        this.deviceMac = deviceMac;
        this.data = data;
        // The arrays are stored as passed, not copied, so a caller that changes them later changes
        // this packet.
        this.controlFunc = controlFunc;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public byte getDeviceVersion() {
        return deviceVersion;
    }

    public byte getFunc() {
        return func;
    }

    /**
     * func is the only header field that can change; a func of 0x00 is read as failure when the
     * reply is dispatched.
     */
    public void setFunc(byte func) {
        this.func = func;
    }

    public int getSeq() {
        return seq;
    }

    public byte[] getDeviceMac() {
        return deviceMac;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getControlFunc() {
        return controlFunc;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public boolean isRomete() {
        return remote;
    }

    public void setIsLearningState(boolean learning) {
        isLearningState = learning;
    }

    public boolean isLearningState() {
        return isLearningState;
    }

    public void setIgnoreMac(String ignoreMac) {
        this.ignoreMac = ignoreMac;
    }

    public String getIgnoreMac() {
        return ignoreMac;
    }

    public String getDestIp() {
        return destIp;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    public int getDestPort() {
        return destPort;
    }

    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    public byte[] getSrcMac() {
        return srcMac;
    }

    public void setSrcMac(byte[] srcMac) {
        this.srcMac = srcMac;
    }

    public void setSrc_ip(byte[] ip) {
        src_ip = ip;
    }

    public String getSrcIPString() {
        try {
            // Turns the raw address bytes into text. Returns null when they are unset or when
            // their length fits neither a 4-byte nor a 16-byte address.
            return src_ip == null ? null : InetAddress.getByAddress(src_ip).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public int getSrcPort() {
        return srcPort;
    }

    public void setSrcPort(int srcPort) {
        this.srcPort = srcPort;
    }
}
