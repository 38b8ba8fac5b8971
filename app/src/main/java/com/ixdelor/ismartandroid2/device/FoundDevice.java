/*
 * Holds one discovered device's type, version and address, given directly or decoded from one
 * record of a packed reply buffer.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.utils.ConvertUtils;

public class FoundDevice {
    //设备类型
    public int deviceType = 0x00;
    //设备版本
    public int deviceVersion = 0x00;
    //设备mac地址
    public String deviceMac;

    public FoundDevice(String deviceMac, int deviceType, int deviceVersion) {
        this.deviceMac = deviceMac;
        this.deviceType = deviceType;
        this.deviceVersion = deviceVersion;
    }

    // each record is 10 bytes: type, version, 8-byte address
    public FoundDevice(byte[] data, int index) {
        // Index 2 reads bytes 20 to 29, and the buffer must hold 10*(index+1) bytes. Masking with
        // 0xFF keeps the type and version in 0 to 255 instead of negative.
        this.deviceType = data[0 + 10 * index] & 0xFF;
        this.deviceVersion = data[1 + 10 * index] & 0xFF;
        byte[] mac = new byte[8];
        System.arraycopy(data, 2 + 10 * index, mac, 0, 8);
        this.deviceMac = ConvertUtils.boxAddrByteArrayToString(mac);
    }
}
