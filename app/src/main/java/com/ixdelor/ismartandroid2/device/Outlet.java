/*
 * AbstarctDevice with type 0x41 and version 0, the lowest version of that type.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class Outlet extends AbstarctDevice<BaseResponse> {

    public Outlet(String mac, String gwMac) {
        super(0x41, 0, mac, gwMac);
    }
}
