package com.ixdelor.ismartandroid2.manager;

/**
 * Result of a data change: e is null on success.
 */
public interface DataModifyHandler<T> {
    void onResult(T result, Exception e);
}
