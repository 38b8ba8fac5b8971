/*
 * IRemoteBase subclass with device type fixed at 0xFA20 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

public class IPTV extends IRemoteBase {

    public IPTV(String mac, String gwMac) {
        super(0xFA20, 0, mac, gwMac);
    }
}
