/*
 * AbstarctDevice with BaseResponse replies; the caller supplies both the type and the version.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class Curtain extends AbstarctDevice<BaseResponse> {

    public Curtain(int deviceType, int ver, String mac, String gwMac) {
        super(deviceType, ver, mac, gwMac);
    }
}
