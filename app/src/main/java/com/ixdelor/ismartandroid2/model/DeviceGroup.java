package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;

import java.util.List;

/**
 * A device made of member devices (a light group); the members are rows of deviceGroup.
 */
public class DeviceGroup extends Device {

    public DeviceGroup() {
    }

    public DeviceGroup(String name, int devicetype, int ver, String addr) {
        setName(name);
        setDevicetype(devicetype);
        setVer(ver);
        setAddr(addr);
    }

    public List<Device> getMembers(Context ctx) {
        return RoomManager.getInstance(ctx).getGroupMembers(getId());
    }

    /**
     * Replaces the members with the given devices, in their order.
     */
    public void save(Context ctx, List<Device> members, DataModifyHandler<DeviceGroup> handler) {
        Exception error = RoomManager.getInstance(ctx).saveGroupMembers(this, members);
        if (handler != null) {
            handler.onResult(this, error);
        }
    }
}
