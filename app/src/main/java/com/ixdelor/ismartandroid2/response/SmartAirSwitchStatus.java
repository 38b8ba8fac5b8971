package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;

/**
 * Air switch status: data[0] is the mask of closed branches (bit k = branch k), data[1] the signal,
 * data[2] the number of branches.
 */
public class SmartAirSwitchStatus extends BaseResponse {

    public SmartAirSwitchStatus(Packet packet) {
        super(packet);
    }

    /**
     * The air switch's own address; the reply's source is the gateway that relays it.
     */
    @Override
    public String getMac() {
        return destMac;
    }

    public boolean isOn(int branch) {
        return data.length > 0 && (data[0] >> branch & 1) == 1;
    }

    public int getSignal() {
        return data.length > 1 ? data[1] & 0xFF : 0;
    }

    public int getSwitchTotal() {
        return data.length > 2 ? data[2] & 0xFF : 0;
    }
}
