/*
 * Holds what is known about one gateway: its online state, control server address and port, the
 * local address it answers on, and the devices found behind it. Equality and hash use the MAC
 * alone, so a lookup in a list or set finds a gateway by MAC whatever its current state.
 */
package com.ixdelor.ismartandroid2.aidl;

import com.ixdelor.ismartandroid2.device.FoundDevice;
import com.ixdelor.ismartandroid2.utils.GConstant;

import java.util.List;

/**
 * Online status: -1 unknown, 0 offline, 1 online on the LAN, 2 online through the control server.
 */
public class GatewayStatus {
    private String mac;
    private int onlineStatus;
    private String controlSrvIpaddr;
    private int controlSrvPort;
    /**
     * Local address and port start as the broadcast target from GConstant until a setter replaces
     * them.
     */
    private String localIP = GConstant.BROADCAST_IP;
    private int localPort = GConstant.BROADCAST_DEST_PORT;
    private List<FoundDevice> deviceList;

    public GatewayStatus(String mac, int onlineStatus) {
        this.mac = mac;
        this.onlineStatus = onlineStatus;
    }

    public String getMac() {
        return mac;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getControlSrvIpaddr() {
        return controlSrvIpaddr;
    }

    public void setControlSrvIpaddr(String controlSrvIpaddr) {
        this.controlSrvIpaddr = controlSrvIpaddr;
    }

    public int getControlSrvPort() {
        return controlSrvPort;
    }

    public void setControlSrvPort(int controlSrvPort) {
        this.controlSrvPort = controlSrvPort;
    }

    public String getLocalIP() {
        return localIP;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public List<FoundDevice> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<FoundDevice> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public boolean equals(Object o) {
        // Two statuses with equal MACs are equal even when their online states differ; a null MAC
        // makes equals false.
        return o instanceof GatewayStatus && mac != null && mac.equals(((GatewayStatus) o).mac);
    }

    @Override
    public int hashCode() {
        return mac == null ? 0 : mac.hashCode();
    }
}
