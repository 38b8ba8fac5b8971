package com.ixdelor.xgtpush.Init;

/**
 * The outcome of InitXingGe.register(): the device token, or the error text.
 */
public interface RegisterCallback {
    void onSuccess(String token);

    void onFail(String error);
}
