/*
 * AbstarctDevice with type 0x41 and version 0x20, next to Outlet and LampHolder.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class PowerControl extends AbstarctDevice<BaseResponse> {

    public PowerControl(String mac, String gwMac) {
        super(0x41, 0x20, mac, gwMac);
    }
}
