package com.evsabex.ismartandroid2.model;

/**
 * Stored state of a smart lock (table smartLock); lastTime is its last report in seconds.
 */
public class SmartLockModel {
    private int id;
    private int deviceId;
    private long lastTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
