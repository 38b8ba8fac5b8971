/*
 * AbstarctDevice with type 0x10 and version 0; the other 0x10 lights differ by version.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class RGBLight extends AbstarctDevice<BaseResponse> {

    public RGBLight(String mac, String gwMac) {
        super(0x10, 0, mac, gwMac);
    }
}
