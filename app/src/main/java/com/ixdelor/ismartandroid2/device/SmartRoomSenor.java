/*
 * AbstarctDevice with BaseResponse replies, with type fixed at 0x64 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class SmartRoomSenor extends AbstarctDevice<BaseResponse> {

    public SmartRoomSenor(String mac, String gwMac) {
        super(0x64, 0, mac, gwMac);
    }
}
