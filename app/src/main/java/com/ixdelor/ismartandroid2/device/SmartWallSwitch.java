/*
 * AbstarctDevice with BaseResponse replies; it only forwards the caller's type, version, MAC and
 * gateway MAC.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class SmartWallSwitch extends AbstarctDevice<BaseResponse> {

    public SmartWallSwitch(int deviceType, int ver, String mac, String gwMac) {
        super(deviceType, ver, mac, gwMac);
    }
}
