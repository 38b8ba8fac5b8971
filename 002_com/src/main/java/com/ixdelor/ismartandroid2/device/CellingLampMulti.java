package com.ixdelor.ismartandroid2.device;

public class CellingLampMulti extends IRemoteBase {

    public CellingLampMulti(String mac, String gwMac) {
        super(0xF222, 0, mac, gwMac);
    }
}
