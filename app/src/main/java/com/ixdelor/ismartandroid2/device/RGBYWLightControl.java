/*
 * AbstarctDevice with type 0x10 and version 0x85, among the 0x10 lights told apart by version.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class RGBYWLightControl extends AbstarctDevice<BaseResponse> {

    public RGBYWLightControl(String mac, String gwMac) {
        super(0x10, 0x85, mac, gwMac);
    }
}
