package com.evsabex.ismartandroid2.robot.server;

import com.ixdelor.ismartandroid2.utils.ConvertUtils;

/**
 * Byte helpers of the robot protocol; ints are big-endian, as ConvertUtils.intToBytes2 writes them.
 */
public class ProtocolUtil {

    public static String byteArrayToHexString2(byte[] b) {
        return ConvertUtils.boxAddrByteArrayToString(b);
    }

    /** "a.b.c.d" to 4 bytes; 0.0.0.0 when it is no address */
    public static byte[] ipToBytes(String ip) {
        byte[] out = new byte[4];
        String[] parts = ip.split("\\.");
        for (int i = 0; i < 4 && parts.length == 4; i++) {
            out[i] = (byte) Integer.parseInt(parts[i]);
        }
        return out;
    }

    public static int byteToInt2(byte[] b) {
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
    }
}
