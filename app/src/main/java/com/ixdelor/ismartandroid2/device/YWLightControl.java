/*
 * AbstarctDevice with type 0x10 and version 0x82, among the 0x10 lights told apart by version.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class YWLightControl extends AbstarctDevice<BaseResponse> {

    public YWLightControl(String mac, String gwMac) {
        super(0x10, 0x82, mac, gwMac);
    }
}
