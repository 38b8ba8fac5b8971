/*
 * Converts between 8-byte device addresses and upper-case hex strings, and turns an int into 4
 * big-endian bytes.
 */
package com.ixdelor.ismartandroid2.utils;

import java.util.Locale;

public class ConvertUtils {

    /**
     * "0123456789ABCDEF" (dashes allowed) to 8 bytes; missing digits stay 0.
     */
    public static byte[] boxAddrStringToByteArray(String mac) {
        byte[] out = new byte[8];
        if (mac == null) {
            return out;
        }
        // Strips dashes and colons, and ignores digits beyond the sixteenth. A non-hex pair throws
        // NumberFormatException. Example: "01-02-0A" fills bytes 1, 2 and 10 and leaves five
        // zeros.
        String hex = mac.replace("-", "").replace(":", "");
        for (int i = 0; i < 8 && 2 * i + 2 <= hex.length(); i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static String boxAddrByteArrayToString(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        if (mac == null) {
            return "";
        }
        for (byte b : mac) {
            // Writes two upper-case digits per byte for an array of any length. The mask makes
            // 0xF0 print "F0" instead of a sign-extended value.
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** 4 bytes, high byte first */
    public static byte[] intToBytes2(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
