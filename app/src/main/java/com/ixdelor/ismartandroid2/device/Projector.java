/*
 * IRemoteBase subclass with device type fixed at 0xF920 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

public class Projector extends IRemoteBase {

    public Projector(String mac, String gwMac) {
        super(0xF920, 0, mac, gwMac);
    }
}
