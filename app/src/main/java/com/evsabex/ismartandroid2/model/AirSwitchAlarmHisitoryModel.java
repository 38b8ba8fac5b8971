/*
 * Carries one air switch alarm for display: which device (address, name, room), which of its
 * switches, when it happened, the alarm type and the switch status. id, deviceAddr and room have
 * setters only, so this class cannot hand them back.
 */
package com.evsabex.ismartandroid2.model;

/**
 * One alarm of an air switch as the server keeps it; airSwitch indexes the device name's "&&" parts.
 */
public class AirSwitchAlarmHisitoryModel {
    private String id;
    private String deviceAddr;
    /**
     * For example, with devName "A&&B&&C", airSwitch 1 names switch "B". An index past the last
     * part names nothing.
     */
    private int airSwitch;
    /**
     * The time is kept as text, not parsed; sorting by it sorts by string.
     */
    private String alarmTime;
    private int alarmType;
    private int switchStatus;
    private String devName;
    private String room;

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public int getAirSwitch() {
        return airSwitch;
    }

    public void setAirSwitch(int airSwitch) {
        this.airSwitch = airSwitch;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setRoom(String room) {
        this.room = room;
    }
}
