/*
 * IRemoteBase subclass with device type fixed at 0xF220 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

public class Aircondition extends IRemoteBase {

    public Aircondition(String mac, String gwMac) {
        super(0xF220, 0, mac, gwMac);
    }
}
