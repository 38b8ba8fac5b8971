package com.ixdelor.ismartandroid2.device;

/**
 * Two curtains addressed together as "mac1&mac2".
 */
public class DoubleCurtain extends Curtain {

    public DoubleCurtain(int deviceType, int ver, String mac, String gwMac) {
        super(deviceType, ver, mac, gwMac);
    }
}
