/*
 * IRemoteBase subclass with device type fixed at 0xF320 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

public class DVD extends IRemoteBase {

    public DVD(String mac, String gwMac) {
        super(0xF320, 0, mac, gwMac);
    }
}
