/*
 * Requests are answered one at a time under the object's lock, from maps that the creating code
 * can also fill through the public fields, add and addAirSwitchAlarm. The SESSION cookie set by
 * Register, or by CheckLogin when the account allows login, names the account that startAppkey,
 * the configuration calls and saveUserNameForLockId act for. A type-3 CheckLogin for an unknown
 * name creates that account first. ResetPassword needs the old password when no code is given, or
 * else the mailed code, and any success removes the stored code. The doorbell calls need the key
 * and secret the MAC was registered with, and unknown paths get 404.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account/data server (no real one here), HTTP on loopback. POST /<call> with a
 * JSON body for each call of RemoteUserService and the data-server calls of
 * RemoteDeviceControlService; GET /apps/latest/<appId> for the app-version look-up. It answers
 * from its own state: accounts (name, e-mail, password, type, id, app key, push id), sessions
 * (cookie SESSION, opened by CheckLogin/Register), each account's uploaded configuration, the
 * version records it is given, the verification codes it "mails" (read them with verifyCode),
 * the air-switch alarms it is told of, lock user names, doorbell robot ids and voice results.
 * A refusal is {"result":false,"errno":N}: 100001 no such account, 100002 wrong password,
 * 100003 name taken, 100004 not logged in, 100005 wrong verification code; the configuration
 * calls answer HTTP 401 without a session.
 */
public class AccountServerStandIn {
    public static class Account {
        public String name, email, password, id, appKey, configuration;
        public int type, clientVersion;
        public boolean allowLogin = true;
    }

    public final Map<String, Account> accounts = new HashMap<String, Account>();
    public final Map<String, JSONObject> versions = new HashMap<String, JSONObject>();
    public final Map<String, JSONObject> firVersions = new HashMap<String, JSONObject>();
    public final Map<String, String> lockUserNames = new HashMap<String, String>();
    private final List<JSONObject> airSwitchAlarms = new ArrayList<JSONObject>();
    private final Map<String, String> doorbells = new HashMap<String, String>();
    private final Map<String, List<String>> robotIds = new HashMap<String, List<String>>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    public AccountServerStandIn(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    answer(ex);
                } catch (Exception e) {
                    ex.close();
                }
            }
        });
        http.start();
    }

    public void close() {
        http.stop(0);
    }

    public synchronized String verifyCode(String email) {
        return codes.get(email);
    }

    /**
     * What the air switch reports to the server.
     */
    public synchronized void addAirSwitchAlarm(String devAddr, int airSwitch, int alarmType, int switchStatus) {
        JSONObject a = new JSONObject();
        a.put("id", UUID.randomUUID().toString());
        a.put("deviceAddr", devAddr);
        a.put("airSwitch", airSwitch);
        a.put("alarmType", alarmType);
        a.put("switchStatus", switchStatus);
        a.put("alarmTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US).format(new Date()));
        airSwitchAlarms.add(a);
    }

    private synchronized void answer(HttpExchange ex) throws Exception {
        String call = ex.getRequestURI().getPath().substring(1);
        JSONObject in = null;
        if ("POST".equals(ex.getRequestMethod())) {
            InputStream is = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = is.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in = JSONObject.parseObject(buf.toString("UTF-8"));
        }
        if (in == null) {
            in = new JSONObject();
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replaceAll(".*SESSION=([^;]*).*", "$1");
        Account me = sessions.get(session);
        JSONObject out = new JSONObject();
        out.put("result", true);
        int status = 200;
        Account a;
        String mac = in.getString("mac");
        switch (call) {
            case "CheckLogin":
                a = accounts.get(in.getString("userName"));
                if (a == null && in.getIntValue("userType") == 3) {
                    a = add(in.getString("userName"), in.getString("password"), in.getString("email"), 3);
                }
                if (a == null || !a.password.equals(in.getString("password"))) {
                    refuse(out, a == null ? 100001 : 100002);
                } else {
                    out.put("value", value(a));
                    if (a.allowLogin) {
                        login(ex, a);
                    }
                }
                break;
            case "Register":
                if (accounts.containsKey(in.getString("userName"))) {
                    refuse(out, 100003);
                } else {
                    a = add(in.getString("userName"), in.getString("password"), in.getString("email"), 0);
                    out.put("value", value(a));
                    login(ex, a);
                }
                break;
            case "LogOut":
                if (sessions.remove(session) == null) {
                    refuse(out, 100004);
                }
                break;
            case "GetVerifyCode":
                if (byEmail(in.getString("email")) == null) {
                    refuse(out, 100001);
                } else {
                    codes.put(in.getString("email"), String.format("%06d", random.nextInt(1000000)));
                }
                break;
            case "ResetPassword":
                a = byEmail(in.getString("email"));
                String code = in.getString("verifyCode");
                if (a == null) {
                    refuse(out, 100001);
                } else if (code == null && !a.password.equals(in.getString("oldPassword"))) {
                    refuse(out, 100002);
                } else if (code != null && !code.equals(codes.get(a.email))) {
                    refuse(out, 100005);
                } else {
                    codes.remove(a.email);
                    a.password = in.getString("newPassword");
                    out.put("value", value(a));
                }
                break;
            case "startAppkey":
                if (me == null) {
                    refuse(out, 100004);
                } else {
                    out.put("userName", me.name);
                    out.put("appKey", me.appKey);
                }
                break;
            case "UploadUserConfiguration":
            case "DownloadUserConfiguration":
                if (me == null) {
                    status = 401;
                    refuse(out, 100004);
                } else if (call.startsWith("Upload")) {
                    me.configuration = in.getString("configuration");
                    me.clientVersion = in.getIntValue("clientVersion");
                } else if (me.configuration == null) {
                    out.put("result", false);
                } else {
                    JSONObject v = new JSONObject();
                    v.put("ClientVersion", me.clientVersion);
                    v.put("Configuration", me.configuration);
                    out.put("value", v);
                }
                break;
            case "CheckVersion":
                out.put("result", versions.containsKey(in.getString("appName")));
                out.put("value", versions.get(in.getString("appName")));
                break;
            case "requestAirSwitchAlertHistory":
            case "deleteAirSwitchAlertHistory":
                JSONArray list = new JSONArray();
                for (Iterator<JSONObject> it = airSwitchAlarms.iterator(); it.hasNext(); ) {
                    JSONObject alarm = it.next();
                    if (alarm.getString("deviceAddr").equalsIgnoreCase(in.getString("devAddr"))) {
                        list.add(alarm);
                        String id = in.getString("id");
                        if (call.startsWith("delete") && ("".equals(id) || alarm.getString("id").equals(id))) {
                            it.remove();
                        }
                    }
                }
                out.put("value", call.startsWith("request") ? list : null);
                break;
            case "uploadVoiceRecognizeResult":
                break;
            case "saveUserNameForLockId":
                if (me == null) {
                    refuse(out, 100004);
                } else {
                    lockUserNames.put(in.getString("deviceAddr") + "/" + in.getString("lockUserId"), in.getString("userName"));
                }
                break;
            case "registerDoorBellRebootID":
                doorbells.put(mac, in.getString("key") + "/" + in.getString("secret"));
                if (!robotIds.containsKey(mac)) {
                    robotIds.put(mac, new ArrayList<String>());
                }
                break;
            case "configDoorBellRebotID":
            case "queryDoorBellRebootID":
            case "deleteDoorBellRebootID":
                List<String> ids = robotIds.get(mac);
                String cid = in.getString("cid");
                if (ids == null || !doorbells.get(mac).equals(in.getString("key") + "/" + in.getString("secret"))) {
                    out.put("result", false);
                    out.put("err", "doorbell not registered");
                } else if (call.startsWith("config")) {
                    ids.remove(cid);
                    ids.add(cid);
                } else if (call.startsWith("delete")) {
                    out.put("result", ids.remove(cid));
                } else {
                    JSONArray value = new JSONArray();
                    for (String id : ids) {
                        JSONObject o = new JSONObject();
                        o.put("cid", id);
                        o.put("mac", mac);
                        value.add(o);
                    }
                    out.put("value", value);
                }
                break;
            default:
                if (call.startsWith("apps/latest/") && firVersions.containsKey(call.substring(12))) {
                    out = firVersions.get(call.substring(12));
                } else {
                    status = 404;
                    refuse(out, 0);
                }
        }
        byte[] reply = out.toJSONString().getBytes("UTF-8");
        ex.sendResponseHeaders(status, reply.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply);
        os.close();
    }

    public Account add(String name, String password, String email, int type) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.email = email;
        a.type = type;
        a.id = String.valueOf(accounts.size() + 1);
        a.appKey = UUID.randomUUID().toString().replace("-", "");
        accounts.put(name, a);
        return a;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equals(email)) {
                return a;
            }
        }
        return null;
    }

    private void login(HttpExchange ex, Account a) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, a);
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
    }

    private static JSONObject value(Account a) {
        JSONObject v = new JSONObject();
        v.put("AllowLogin", a.allowLogin);
        v.put("Email", a.email);
        v.put("id", a.id);
        v.put("UserName", a.name);
        return v;
    }

    private static void refuse(JSONObject out, int errno) {
        out.put("result", false);
        out.put("errno", errno);
    }
}
