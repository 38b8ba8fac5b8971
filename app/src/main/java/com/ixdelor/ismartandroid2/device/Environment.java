/*
 * AbstarctDevice with type 0x30 and version 0; PIREnvironment differs only by version.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class Environment extends AbstarctDevice<BaseResponse> {

    public Environment(String mac, String gwMac) {
        super(0x30, 0, mac, gwMac);
    }
}
