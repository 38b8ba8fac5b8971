package com.ixdelor.ismartandroid2.model;

/**
 * A row of the smartLockMagicHelper table: a lock linkage's time window.
 */
public class SmartLockMagicHelper {
    private int id;
    private String startTime;
    private String endTime;

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
