/*
 * Gateway built from the MAC alone, with deviceVersion reset to 0x20 afterwards.
 */
package com.ixdelor.ismartandroid2.device;

public class GatewayLock extends Gateway {

    public GatewayLock(String mac, String gwMac) {
        super(mac);
        deviceVersion = 0x20;
    }
}
