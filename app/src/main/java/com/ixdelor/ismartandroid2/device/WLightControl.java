/*
 * AbstarctDevice with type 0x10 and version 0x81, among the 0x10 lights told apart by version.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class WLightControl extends AbstarctDevice<BaseResponse> {

    public WLightControl(String mac, String gwMac) {
        super(0x10, 0x81, mac, gwMac);
    }
}
