/*
 * Wraps a gateway reply and splits its payload into one FoundDevice per record.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.device.FoundDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A gateway reply; its data holds 10-byte device records.
 */
public class GatewayResponse extends BaseResponse {

    public GatewayResponse(Packet packet) {
        super(packet);
    }

    public List<FoundDevice> getDeviceList() {
        List<FoundDevice> list = new ArrayList<FoundDevice>();
        // Integer division drops a trailing partial record, so 25 bytes give 2 devices. Each
        // FoundDevice receives the whole array plus its record index.
        for (int i = 0; i < data.length / 10; i++) {
            list.add(new FoundDevice(data, i));
        }
        return list;
    }
}
