/*
 * AbstarctDevice with BaseResponse replies, with type fixed at 0x50 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class Robot extends AbstarctDevice<BaseResponse> {

    public Robot(String mac, String gwMac) {
        super(0x50, 0, mac, gwMac);
    }
}
