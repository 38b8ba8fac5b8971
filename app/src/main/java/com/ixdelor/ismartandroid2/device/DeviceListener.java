/*
 * Generic callback with success and failure paths, both given a T.
 */
package com.ixdelor.ismartandroid2.device;

public interface DeviceListener<T> {
    void onSuccess(T result);

    void onFail(T result);
}
