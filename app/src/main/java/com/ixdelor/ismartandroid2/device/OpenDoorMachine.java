/*
 * AbstarctDevice with BaseResponse replies; it adds nothing beyond forwarding the caller's type,
 * version and addresses.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class OpenDoorMachine extends AbstarctDevice<BaseResponse> {

    public OpenDoorMachine(int deviceType, int ver, String mac, String gwMac) {
        super(deviceType, ver, mac, gwMac);
    }
}
