package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;

/**
 * Air switch status: data[0] is the mask of closed branches (bit k = branch k), data[1] the signal.
 */
public class SmartAirSwitchStatus extends BaseResponse {

    public SmartAirSwitchStatus(Packet packet) {
        super(packet);
    }

    public boolean isOn(int branch) {
        return data.length > 0 && (data[0] >> branch & 1) == 1;
    }

    public int getSignal() {
        return data.length > 1 ? data[1] & 0xFF : 0;
    }
}
