package com.evsabex.ismartandroid2.model;

/**
 * The name given to a user id of a lock (table smartLockUserIdName); id 0 means not stored yet.
 */
public class UserIdNameModel {
    private int id;
    private String deviceAddr;
    private String lockUserId;
    private String userName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public String getLockUserId() {
        return lockUserId;
    }

    public void setLockUserId(String lockUserId) {
        this.lockUserId = lockUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
