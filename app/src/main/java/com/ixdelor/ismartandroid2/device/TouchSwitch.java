/*
 * AbstarctDevice with BaseResponse replies, with type fixed at 0x62 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class TouchSwitch extends AbstarctDevice<BaseResponse> {

    public TouchSwitch(String mac, String gwMac) {
        super(0x62, 0, mac, gwMac);
    }
}
