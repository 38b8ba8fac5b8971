/*
 * SmartDevice with the caller's type and version, inheriting branch switching and status polling.
 */
package com.ixdelor.ismartandroid2.device;

public class SmartAirSwitch extends SmartDevice {

    public SmartAirSwitch(int deviceType, int ver, String mac, String gwMac) {
        super(deviceType, ver, mac, gwMac);
    }
}
