/*
 * Bean for one gateway table row; RoomManager reads the row, then attaches the matching device
 * record through withDevice.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * A row of the gateway table with the gateway's own device record.
 */
public class GatewayInfo {
    private int id;
    /**
     * Id of the gateway's row in the device table; deleteRoom spares devices whose id appears
     * here.
     */
    private int deviceid;
    private int orders;
    /**
     * Null until RoomManager.withDevice fills it.
     */
    private Device deviceInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public Device getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Device deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
