package com.ixdelor.ismartandroid2.remoteControlService;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls of the control server.
 */
public class RemoteDeviceControlService {
    private static final String TAG = RemoteDeviceControlService.class.getSimpleName();
    private static final ExecutorService HTTP = Executors.newCachedThreadPool();
    private static volatile RemoteDeviceControlService instance;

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
        body.put("macs", gatewayMacs);
        post(PublishHelper.getControlServerURL() + "GetBoxOnlineStatus", body.toJSONString(), handler);
    }

    /**
     * POSTs a JSON body; a reply other than 200 counts as a failure.
     */
    public static void post(final String url, final String body, final AsyncHttpResponseHandler handler) {
        HTTP.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(10000);
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = c.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    int code = c.getResponseCode();
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; in != null && (n = in.read(b)) > 0; ) {
                        buf.write(b, 0, n);
                    }
                    String content = buf.toString("UTF-8");
                    if (code == 200) {
                        handler.sendSuccess(code, content);
                    } else {
                        handler.sendFailure(new Exception("HTTP " + code), content);
                    }
                } catch (Exception e) {
                    GLog.e(TAG, url + " failed: " + e);
                    handler.sendFailure(e, null);
                }
            }
        });
    }
}
