package com.ixdelor.ismartandroid2.utils;

public class NumberUtil {

    /**
     * True for a decimal integer that Integer.valueOf reads: digits with an optional leading minus.
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches("-?\\d{1,9}");
    }
}
