/*
 * IRemoteBase subclass with device type fixed at 0xF420 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

public class TVBOX extends IRemoteBase {

    public TVBOX(String mac, String gwMac) {
        super(0xF420, 0, mac, gwMac);
    }
}
