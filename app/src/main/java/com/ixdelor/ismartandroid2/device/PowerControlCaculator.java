/*
 * AbstarctDevice with BaseResponse replies, with type fixed at 0x40 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class PowerControlCaculator extends AbstarctDevice<BaseResponse> {

    public PowerControlCaculator(String mac, String gwMac) {
        super(0x40, 0, mac, gwMac);
    }
}
