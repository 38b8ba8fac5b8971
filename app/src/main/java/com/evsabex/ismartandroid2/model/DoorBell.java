/*
 * A doorbell push message shaped as a row of the doorBell table. Serializable lets it be put in an
 * Intent extra or a Bundle. Every field has a getter and a setter with no checks. fun selects the
 * message kind.
 */
package com.evsabex.ismartandroid2.model;

import java.io.Serializable;

/**
 * A doorbell push message (table doorBell); fun 2 is an alarm.
 */
public class DoorBell implements Serializable {
    /**
     * This is the local int key. serverId is a separate string, and nothing here links the two.
     */
    private int id;
    private String serverId;
    private int deviceType;
    private String mac;
    /**
     * path and data are free strings; nothing here checks their form or content.
     */
    private String path;
    private int fun;
    private String time;
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFun() {
        return fun;
    }

    public void setFun(int fun) {
        this.fun = fun;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
