package com.p2p.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class DoorBellUtil {

    /** The MD5 of the UTF-8 text as 32 lower-case hex digits. */
    public static String stringToMD5(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return "";
        }
    }
}
