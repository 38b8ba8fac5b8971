/*
 * Base of the fixed-type remote classes such as Aircondition and Fan, forwarding type and version
 * unchanged.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class IRemoteBase extends AbstarctDevice<BaseResponse> {

    public IRemoteBase(int deviceType, int ver, String mac, String gwMac) {
        super(deviceType, ver, mac, gwMac);
    }
}
