/*
 * AbstarctDevice with BaseResponse replies, with type fixed at 0x70 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class SmartLock extends AbstarctDevice<BaseResponse> {

    public SmartLock(String mac, String gwMac) {
        super(0x70, 0, mac, gwMac);
    }
}
