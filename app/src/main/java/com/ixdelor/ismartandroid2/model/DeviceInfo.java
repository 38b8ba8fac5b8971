/*
 * Serializable base record of id, name, type code, version and address, extended by Device and
 * handed to IDevice.setInfo.
 */
package com.ixdelor.ismartandroid2.model;

import java.io.Serializable;

/**
 * A stored device: its type, version and address pick the class that controls it.
 */
public class DeviceInfo implements Serializable {
    /**
     * Assigned by RoomManager after insert and used as the key of its id=? queries.
     */
    private int id;
    private String name;
    private int devicetype;
    private int ver;
    /**
     * Looked up without regard to case by RoomManager.searchDevice.
     */
    private String addr;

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

    public int getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
