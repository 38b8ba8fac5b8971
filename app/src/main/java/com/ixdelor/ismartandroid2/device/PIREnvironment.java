/*
 * AbstarctDevice with type 0x30 and version 0x10; Environment has the same type at version 0.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class PIREnvironment extends AbstarctDevice<BaseResponse> {

    public PIREnvironment(String mac, String gwMac) {
        super(0x30, 0x10, mac, gwMac);
    }
}
