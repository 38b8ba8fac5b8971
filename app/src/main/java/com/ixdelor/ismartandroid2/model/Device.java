/*
 * Extends DeviceInfo with the device table's room, rctype, icon, system id, visibility and
 * ordering columns, plus three public screen-state fields; update writes the row back through the
 * RoomManager singleton.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;

/**
 * A row of the device table. switchNum, isOpen and deviceStatus are screen state of one branch, not stored.
 */
public class Device extends DeviceInfo {
    public int switchNum;
    public boolean isOpen;
    public int deviceStatus;

    /**
     * Matched by RoomManager.getDeviceByType, either exactly or through a category fragment.
     */
    private String rctype;
    private String icon;
    /**
     * Links the device to a room; deleteRoom removes devices by it, and the room's devId is the
     * fallback gateway in searchGatewayByDeviceId.
     */
    private int roomId;
    private String systemid;
    private int visible;
    /**
     * Set by RoomManager before insert, placing the device after all others.
     */
    private int orders;

    public String getRctype() {
        return rctype;
    }

    public void setRctype(String rctype) {
        this.rctype = rctype;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getSystemid() {
        return systemid;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    /**
     * The id must be the stored one: an id that no row has gives the handler a constraint error.
     */
    public void update(Context ctx, DataModifyHandler<Device> handler) {
        RoomManager.getInstance(ctx).updateDevice(this, handler);
    }
}
