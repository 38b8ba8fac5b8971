/*
 * One security alarm as SecurityAlermHistoryManager stores and lists it. Only room, time, read and
 * devName can be read back; devMac, devType, type and userName are write-only here.
 */
package com.evsabex.ismartandroid2.model;

/**
 * One pushed security alarm (table securityAlarmHistory); read "0" is unread.
 */
public class SafetyDeviceAlarmHistoryModel {
    /**
     * id has neither a getter nor a setter, so code building a model through these accessors
     * cannot set it.
     */
    private int id;
    private String devMac;
    private String room;
    private String time;
    /**
     * read is a String, not a boolean, so test it as text, for example "0".equals(read) for an
     * unread alarm.
     */
    private String read;
    private String devType;
    private String devName;
    private int type;
    private String userName;

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
