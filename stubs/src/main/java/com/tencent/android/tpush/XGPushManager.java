package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push SDK and its push service, inside the app's process. registerPush gives
 * the app a device token, later and on another thread as a push service does (the same token
 * until unregisterPush drops it). To deliver a message, call push(context, token, content) as the
 * push server would: for a token that is registered it broadcasts, to the app's own package,
 * Intent ACTION_PUSH_MESSAGE with the message text in extra EXTRA_CONTENT, for the app's push
 * receiver to handle; it returns false for an unknown token.
 */
public class XGPushManager {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String EXTRA_CONTENT = "content";
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final String app = context.getPackageName();
        later(new Runnable() {
            @Override
            public void run() {
                if (!TOKENS.containsKey(app)) {
                    TOKENS.put(app, UUID.randomUUID().toString().replace("-", ""));
                }
                callback.onSuccess(TOKENS.get(app), 0);
            }
        });
    }

    public static void unregisterPush(Context context, final XGIOperateCallback callback) {
        final String app = context.getPackageName();
        later(new Runnable() {
            @Override
            public void run() {
                String token = TOKENS.remove(app);
                if (token != null) {
                    callback.onSuccess(token, 0);
                } else {
                    callback.onFail(null, -1, "not registered");
                }
            }
        });
    }

    public static boolean push(Context context, String token, String content) {
        if (token == null || !token.equals(TOKENS.get(context.getPackageName()))) {
            return false;
        }
        context.sendBroadcast(new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_CONTENT, content));
        return true;
    }

    private static void later(final Runnable r) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                r.run();
            }
        }, "push-service");
        t.setDaemon(true);
        t.start();
    }
}
