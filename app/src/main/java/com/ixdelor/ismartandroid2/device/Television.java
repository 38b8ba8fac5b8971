/*
 * IRemoteBase subclass with device type fixed at 0xF120 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

public class Television extends IRemoteBase {

    public Television(String mac, String gwMac) {
        super(0xF120, 0, mac, gwMac);
    }
}
