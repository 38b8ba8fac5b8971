/*
 * AbstarctDevice with BaseResponse replies; the caller supplies type and version, and nothing else
 * is added.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class Safety extends AbstarctDevice<BaseResponse> {

    public Safety(int deviceType, int ver, String mac, String gwMac) {
        super(deviceType, ver, mac, gwMac);
    }
}
