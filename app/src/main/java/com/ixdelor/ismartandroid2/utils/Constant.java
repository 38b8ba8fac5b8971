package com.ixdelor.ismartandroid2.utils;

public class Constant {
    /**
     * An account of this app; 3 is a user started from a third-party app.
     */
    public static final int USER_TYPE_DEFAULT = 0;
}
