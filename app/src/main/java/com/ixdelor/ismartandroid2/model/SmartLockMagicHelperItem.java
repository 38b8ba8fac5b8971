package com.ixdelor.ismartandroid2.model;

/**
 * A row of the smartLockMagicHelperConfig table: the scene a lock linkage runs.
 */
public class SmartLockMagicHelperItem {
    private int lockScenceId;

    public int getLockScenceId() {
        return lockScenceId;
    }
}
