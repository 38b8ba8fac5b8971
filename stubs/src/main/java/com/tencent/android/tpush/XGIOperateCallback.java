package com.tencent.android.tpush;

/**
 * Stand-in for the push SDK's result callback of registerPush/unregisterPush.
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
