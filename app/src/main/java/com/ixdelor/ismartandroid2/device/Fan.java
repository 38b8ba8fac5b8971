/*
 * IRemoteBase subclass with device type fixed at 0xF520 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

public class Fan extends IRemoteBase {

    public Fan(String mac, String gwMac) {
        super(0xF520, 0, mac, gwMac);
    }
}
