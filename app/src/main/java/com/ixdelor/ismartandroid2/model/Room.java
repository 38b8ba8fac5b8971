/*
 * Holds one room's stored fields and passes device and room changes to the RoomManager for the
 * given Context. getDeviceByType and addDevice both key devices by this room's id, so id must be
 * set before either is called. update hands the whole object to the manager.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of the room table; devId is the id of the gateway device (box) serving the room.
 */
public class Room implements Serializable {
    private int id;
    private String name;
    private String img;
    /**
     * Reached only through getBoxId and setBoxId, so the field name and the accessor name differ.
     */
    private int devId;
    private int orders;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public int getBoxId() {
        return devId;
    }

    public void setBoxId(int boxId) {
        devId = boxId;
    }

    /**
     * Builds a new map on each call with three keys: id as a decimal string, room holding the
     * name, and img. devId and orders are left out. Example: id 7 and name "Kitchen" give {id="7",
     * room="Kitchen", img=...}. A null name or img is stored as a null value.
     */
    public Map<String, String> getModelMap() {
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + id);
        map.put("room", name);
        map.put("img", img);
        return map;
    }

    public List<Device> getDeviceByType(Context ctx, String type) {
        return RoomManager.getInstance(ctx).getDeviceByType(type, id);
    }

    public void addDevice(Context ctx, Device device, DataModifyHandler<Device> handler) {
        // Stamps the device with this room's id before handing it over, which overwrites any room
        // id it already had, so the manager files it under this room.
        device.setRoomId(id);
        RoomManager.getInstance(ctx).addDevice(device, handler);
    }

    public void update(Context ctx, DataModifyHandler<Room> handler) {
        RoomManager.getInstance(ctx).updateRoom(this, handler);
    }
}
