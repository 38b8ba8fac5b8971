/*
 * Gateway built from the MAC alone, with deviceVersion reset to 0x30 afterwards.
 */
package com.ixdelor.ismartandroid2.device;

public class GatewayInterBox extends Gateway {

    public GatewayInterBox(String mac) {
        super(mac);
        deviceVersion = 0x30;
    }
}
