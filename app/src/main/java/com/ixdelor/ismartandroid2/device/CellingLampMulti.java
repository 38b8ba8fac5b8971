package com.ixdelor.ismartandroid2.device;

public class CellingLampMulti extends IRemoteBase {

    public CellingLampMulti(String mac, String gwMac) {
        super(0xF222, 0, mac, gwMac);
    }

    /**
     * Lights the lamp with this warm/cold ratio and brightness (the "open" action with its data).
     */
    public void setColor(int ratio, int bright) {
        doAction(0x01, ratio + "," + bright);
    }
}
