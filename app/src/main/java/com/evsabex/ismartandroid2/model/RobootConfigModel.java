package com.evsabex.ismartandroid2.model;

/**
 * A robot ID (cid) bound to a doorbell (mac) on the robot service.
 */
public class RobootConfigModel {
    private String cid;
    private String mac;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
