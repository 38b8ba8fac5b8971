/*
 * Holds string constants naming the custom permissions used for push messaging, so code can refer
 * to them without repeating the literal names.
 */
package com.evsabex.ismartandroid2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.letsmart.ismartandroid2.permission.C2D_MESSAGE";
        /**
         * ========= Xiaomi ========
         * push SDK权限
         */
        public static final String MIPUSH_RECEIVE = "com.letsmart.ismartandroid2.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE = "com.ixdelor.xgdemo.push.permission.MESSAGE";
    }
}
