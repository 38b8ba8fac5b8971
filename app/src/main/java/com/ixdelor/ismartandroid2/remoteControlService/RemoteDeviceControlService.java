/*
 * Sends JSON requests to the control and data servers on a shared thread pool and reports each
 * outcome through the caller's AsyncHttpResponseHandler. The device methods here and all of
 * RemoteUserService build a flat name/value body through data, which targets the data server.
 * GetBoxOnlineStatus instead targets the control server. Every path ends in post, and the
 * process-wide cookie store set up in the static block carries the login cookie to every later
 * HttpURLConnection.
 */
package com.ixdelor.ismartandroid2.remoteControlService;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls of the control server, and the device calls of the data server (doorbell robot ids, lock
 * user names, voice results), which share the account session of RemoteUserService.
 */
public class RemoteDeviceControlService {
    private static final String TAG = RemoteDeviceControlService.class.getSimpleName();
    /**
     * A cached pool starts a new thread whenever none is idle, so requests run concurrently and
     * their replies can arrive in any order.
     */
    private static final ExecutorService HTTP = Executors.newCachedThreadPool();
    private static volatile RemoteDeviceControlService instance;

    static {
        // the login session comes back as a cookie and goes with every later call
        if (CookieHandler.getDefault() == null) {
            // Installed only when no default is set yet, so a cookie handler installed elsewhere
            // first is kept.
            CookieHandler.setDefault(new CookieManager());
        }
    }

    /**
     * Double-checked locking on the volatile field creates one shared instance. The instance
     * itself holds no state, since all fields are static.
     */
    public static RemoteDeviceControlService getinstance() {
        if (instance == null) {
            synchronized (RemoteDeviceControlService.class) {
                if (instance == null) {
                    instance = new RemoteDeviceControlService();
                }
            }
        }
        return instance;
    }

    /**
     * Asks which of these gateways are online and through which control server.
     */
    public void GetBoxOnlineStatus(List<String> gatewayMacs, AsyncHttpResponseHandler handler) {
        JSONObject body = new JSONObject();
        // The list is written as a JSON array under "macs".
        body.put("macs", gatewayMacs);
        // Unlike data, this call goes to the control server's address.
        post(PublishHelper.getControlServerURL() + "GetBoxOnlineStatus", body.toJSONString(), handler);
    }

    public void uploadVoiceRecognizeResult(String voiceText, String userName, String deviceType, AsyncHttpResponseHandler handler) {
        data(handler, "uploadVoiceRecognizeResult", "voiceText", voiceText, "userName", userName, "deviceType", deviceType);
    }

    public void saveUserNameForLockId(String deviceAddr, String lockUserId, String userName, AsyncHttpResponseHandler handler) {
        data(handler, "saveUserNameForLockId", "deviceAddr", deviceAddr, "lockUserId", lockUserId, "userName", userName);
    }

    public void registerDoorBellRebootID(String key, String secret, String mac, AsyncHttpResponseHandler handler) {
        data(handler, "registerDoorBellRebootID", "key", key, "secret", secret, "mac", mac);
    }

    public void configDoorBellRebotID(String key, String secret, String mac, String cid, AsyncHttpResponseHandler handler) {
        data(handler, "configDoorBellRebotID", "key", key, "secret", secret, "mac", mac, "cid", cid);
    }

    public void queryDoorBellRebootID(String key, String secret, String mac, AsyncHttpResponseHandler handler) {
        data(handler, "queryDoorBellRebootID", "key", key, "secret", secret, "mac", mac);
    }

    public void deleteDoorBellRebootID(String key, String secret, String mac, String cid, AsyncHttpResponseHandler handler) {
        data(handler, "deleteDoorBellRebootID", "key", key, "secret", secret, "mac", mac, "cid", cid);
    }

    /**
     * POSTs {name: value, ...} to the data server's call of that name.
     */
    static void data(AsyncHttpResponseHandler handler, String call, Object... nameValues) {
        JSONObject body = new JSONObject();
        // Arguments alternate name and value: ("mac", m, "cid", c) gives {"mac":m,"cid":c}, and no
        // pairs give {}. A non-String name fails the cast. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, in the caller's thread and before any
        // request is sent.
        for (int i = 0; i < nameValues.length; i += 2) {
            // fastjson omits null values when writing by default, so a null argument sends no key
            // at all.
            body.put((String) nameValues[i], nameValues[i + 1]);
        }
        post(PublishHelper.getDataServerUrl() + call, body.toJSONString(), handler);
    }

    static void get(String url, AsyncHttpResponseHandler handler) {
        // A null body makes post skip the POST setup, so HttpURLConnection uses its default GET.
        post(url, null, handler);
    }

    /**
     * POSTs a JSON body (a null body makes it a GET). Every HTTP answer, 4xx/5xx too, goes to
     * onSuccess with its status; onFailure is for transport errors.
     */
    private static void post(final String url, final String body, final AsyncHttpResponseHandler handler) {
        // Runs on a pool thread. The handler then moves the result to its own looper when it has
        // one.
        HTTP.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting may take up to 5 s and each read may wait up to 10 s. Either
                    // timeout throws and ends in sendFailure.
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(10000);
                    if (body != null) {
                        c.setRequestMethod("POST");
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = c.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = c.getResponseCode();
                    // Below 400 the normal stream is read. For 4xx and 5xx the error stream is
                    // read, and it can be null when there is no body, in which case the loop reads
                    // nothing and the content is "".
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    // Copies 4 KB at a time until read returns -1 at end of stream.
                    for (int n; in != null && (n = in.read(b)) > 0; ) {
                        buf.write(b, 0, n);
                    }
                    // The body is decoded as UTF-8 whatever charset the reply declares.
                    handler.sendSuccess(code, buf.toString("UTF-8"));
                } catch (Exception e) {
                    GLog.e(TAG, url + " failed: " + e);
                    // Content is null on failure. When the handler has no looper, onSuccess runs
                    // inline inside this try, so an exception it throws also lands here and
                    // onFailure follows onSuccess.
                    handler.sendFailure(e, null);
                }
            }
        });
    }
}
