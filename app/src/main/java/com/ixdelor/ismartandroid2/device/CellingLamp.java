/*
 * IRemoteBase subclass with device type fixed at 0xF221 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

public class CellingLamp extends IRemoteBase {

    public CellingLamp(String mac, String gwMac) {
        super(0xF221, 0, mac, gwMac);
    }
}
