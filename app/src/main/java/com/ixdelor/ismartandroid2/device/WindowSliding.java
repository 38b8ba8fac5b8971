/*
 * AbstarctDevice with BaseResponse replies; the caller's type, version, MAC and gateway MAC are
 * forwarded unchanged.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class WindowSliding extends AbstarctDevice<BaseResponse> {

    public WindowSliding(int deviceType, int ver, String mac, String gwMac) {
        super(deviceType, ver, mac, gwMac);
    }
}
