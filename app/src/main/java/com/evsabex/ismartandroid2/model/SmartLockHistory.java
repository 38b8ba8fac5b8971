/*
 * One smart lock event: its row id, the user name, the event type, how the lock was opened, the
 * room, the lock's address and name, and the time. Every field except openMethod has a getter and
 * a setter.
 */
package com.evsabex.ismartandroid2.model;

/**
 * One pushed smart-lock event (table smartLockHistory).
 */
public class SmartLockHistory {
    private int id;
    private String userName;
    private int type;
    /**
     * openMethod is write-only, so showing how a lock was opened needs a getter added here.
     */
    private int openMethod;
    private String room;
    private String devMac;
    private String devName;
    /**
     * The time is kept as text, so ordering by this field compares strings, not instants.
     */
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOpenMethod(int openMethod) {
        this.openMethod = openMethod;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
