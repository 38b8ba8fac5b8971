/*
 * Gateway built from the MAC alone, with deviceVersion reset to 0x10 afterwards.
 */
package com.ixdelor.ismartandroid2.device;

public class OutletGateway extends Gateway {

    public OutletGateway(String mac, String gwMac) {
        super(mac);
        deviceVersion = 0x10;
    }
}
