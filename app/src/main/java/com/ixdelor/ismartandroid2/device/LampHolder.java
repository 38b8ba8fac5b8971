/*
 * AbstarctDevice sharing type 0x41 with Outlet and PowerControl, told apart by version 0x10.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class LampHolder extends AbstarctDevice<BaseResponse> {

    public LampHolder(String mac, String gwMac) {
        super(0x41, 0x10, mac, gwMac);
    }
}
