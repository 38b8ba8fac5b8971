/*
 * AbstarctDevice with BaseResponse replies, with type fixed at 0x63 and version 0.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BaseResponse;

public class VoiceSceneBox extends AbstarctDevice<BaseResponse> {

    public VoiceSceneBox(String mac, String gwMac) {
        super(0x63, 0, mac, gwMac);
    }
}
