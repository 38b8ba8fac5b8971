/*
 * Sets up push registration through XGPushManager behind a process-wide singleton. The constructor
 * enables debug logging and third-party push channels, then copies vendor app IDs and keys from
 * manifest meta-data into XGPushConfig. register() and unRegister() start asynchronous calls whose
 * results are logged. register() also forwards the token or an error text to registerCallback,
 * which is read only when the result arrives, so it must be set by then.
 */
package com.ixdelor.xgtpush.Init;

import android.content.Context;
import android.util.Log;

import com.ixdelor.xgtpush.utils.XiGePushConstants;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class InitXingGe {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads only a fully
     * constructed instance.
     */
    private static volatile InitXingGe mInstance = null;
    private Context mContext;
    public RegisterCallback registerCallback;

    public InitXingGe(Context context) {
        // The application context is kept so the long-lived singleton holds no Activity that could
        // be destroyed.
        this.mContext = context.getApplicationContext();

        XGPushConfig.enableDebug(context, true);
        XGPushConfig.enableOtherPush(context.getApplicationContext(), true);

        XGPushConfig.setHuaweiDebug(true);

        XGPushConfig.setMiPushAppId(context.getApplicationContext(), XiGePushConstants.getXiMiAppID(context));
        XGPushConfig.setMiPushAppKey(context.getApplicationContext(), XiGePushConstants.getXiMiAppKey(context));
        XGPushConfig.setMzPushAppId(context.getApplicationContext(), XiGePushConstants.getMeiZuAppID(context));
        XGPushConfig.setMzPushAppKey(context.getApplicationContext(), XiGePushConstants.getMeiZuAppKey(context));
    }


    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static InitXingGe getInstance(Context mContext) {
        if (mInstance == null) {
            synchronized (InitXingGe.class) {
                if (mInstance == null) {
                    mInstance = new InitXingGe(mContext);
                }
            }
        }
        return mInstance;
    }

    // 注册推送
    public void register() {
        // A result that arrives while no callback is set is only logged.
        XGPushManager.registerPush(mContext, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
                if (registerCallback != null) registerCallback.onSuccess(data.toString());
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                // The callback gets the same text as the log, e.g. code 10 and message x give
                // 注册失败，错误码：10,错误信息：x.
                String error = "注册失败，错误码：" + errCode + ",错误信息：" + msg;
                if (registerCallback != null) registerCallback.onFail(error);
            }
        });
    }

    // 注销推送
    public void unRegister() {
        // The outcome is only logged; registerCallback is not told.
        XGPushManager.unregisterPush(mContext, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注销成功，设备token为：16842798");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注销失败，设备token为：16842798");
            }
        });
    }

    public void setRegisterCallback(RegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }
}
