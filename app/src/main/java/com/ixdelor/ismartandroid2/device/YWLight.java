/*
 * AbstarctDevice with type 0x10 and version 0x10; RGBLight has the same type at version 0.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class YWLight extends AbstarctDevice<BaseResponse> {

    public YWLight(String mac, String gwMac) {
        super(0x10, 0x10, mac, gwMac);
    }
}
