/*
 * Drives the app's start-up screens under Robolectric against an AccountServerStandIn on port
 * 18086, and checks what each start path opens, stores and shows. The static helpers reset the
 * singleton stores, pump the main looper until a screen starts another, build the started screen
 * from its intent, and preset logins, devices and Wi-Fi. setUp must clear the stores before the
 * server and the account "amy" are created, and tearDown closes the server so the next test can
 * bind the same port. Each test follows one user flow screen by screen, passing results back with
 * receiveResult where a screen waits for one.
 */
package com.evsabex.ismartandroid2;

import static com.ixdelor.ismartandroid2.NetworkCoreTest.await;
import static com.ixdelor.ismartandroid2.NetworkCoreTest.dropQueries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.manager.FaceManager;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.service.TPushHandle;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.activity.RGBLightActivity;
import com.evsabex.ismartandroid2.ui.activity.RegisterActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.AppKeyPassActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.AppLockVerifyActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.AddBoxActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.pushclient.SDKUtils;
import com.ixdelor.sdk.ISmartManager;
import com.ixdelor.sdk.android.network.NetworkManager;
import com.ixdelor.sdk.db.DbLibHelper;
import com.ixdelor.xgtpush.push.TPushHandleMini;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import standin.AccountServerStandIn;
import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Made again for every test by setUp; a test that closes it must open a new one before it
     * ends, so tearDown has a live server to close.
     */
    private AccountServerStandIn account;
    private Context app;
    /**
     * The "CONFIG" preferences that storeLogin writes and the tests read back for login_name, pid,
     * user_type and the start flags.
     */
    private SharedPreferences config;

    /**
     * Each Robolectric test has a new app data folder: forgets the stores opened on the last one.
     */
    public static void freshStores() throws Exception {
        // Each class listed here has its cached instance cleared; a singleton left off the list
        // keeps the instance it built in an earlier test.
        for (Class<?> c : new Class<?>[]{DbLibHelper.class, RoomManager.class, SceneManager.class, DeviceManager.class,
                FaceManager.class, DoorBellManager.class, SecurityAlermHistoryManager.class, TPushHandle.class,
                TPushHandleMini.class, NetworkManager.class}) {
            // NetworkManager keeps its instance in a field named instance, the others in
            // mInstance; a listed class without that field makes getDeclaredField throw
            // NoSuchFieldException.
            Field f = c == NetworkManager.class ? c.getDeclaredField("instance") : c.getDeclaredField("mInstance");
            f.setAccessible(true);
            // The fields are static, so the target object is null and only the cached value is
            // cleared.
            f.set(null, null);
        }
        // Runs after the loop, so the SDK is set up again on this test's application rather than
        // on a previous one.
        ISmartManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the activity starts another one.
     */
    public static Intent next(Activity from) throws Exception {
        // Up to 100 rounds of 100 ms of looper time, about 10 s of app time, before failing with
        // the AssertionError below.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(from).getNextStartedActivity();
            // Intents with no component are skipped, because callers read the class name of the
            // screen that was opened.
            while (next != null && next.getComponent() == null) {
                next = shadowOf(from).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            // idleFor only moves the looper clock; this real sleep gives background network
            // threads time to answer before the next round.
            Thread.sleep(20);
        }
        throw new AssertionError("no screen opened from " + from.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the caller's type T must match it, or
        // the assignment fails with ClassCastException; setup() takes the screen through create,
        // start and resume.
        return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * The account stand-in on the data server's port, once a run that is closing has let it go.
     */
    public static AccountServerStandIn accountServer() throws Exception {
        // Retries every 100 ms, for 601 attempts or about a minute, while an earlier server still
        // holds the port; the last BindException is thrown on.
        for (int i = 0; ; i++) {
            try {
                return new AccountServerStandIn(18086);
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Adds the account to the stand-in and opens its session.
     */
    public static void login(AccountServerStandIn server, String name, String password, String email) throws Exception {
        server.add(name, password, email, 0);
        // A one-element array lets the handler set a flag that the await lambda reads; only
        // onSuccess sets it, so a failed login leaves it false.
        final boolean[] done = new boolean[1];
        RemoteUserService.CheckLogin(name, 1, password, "", 0, "", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    /**
     * The login the app keeps from its last start.
     */
    public static void storeLogin(String name, String password) {
        // commit() writes at once, so a screen built right after this call already reads the new
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", 0).edit().putString("login_name", name)
                .putString("login_password", password).commit();
    }

    /** A device row as an add screen makes it, not yet stored. */
    public static Device device(String name, int type, String rctype, String addr) {
        Device d = new Device();
        d.setName(name);
        d.setDevicetype(type);
        d.setRctype(rctype);
        d.setAddr(addr);
        return d;
    }

    /** The phone is on Wi-Fi. */
    public static void onWifi() {
        // Sets a connected Wi-Fi network on Robolectric's connectivity shadow, for flows the main
        // screen only starts on Wi-Fi, such as the LAN gateway search and the update download.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    public static void type(Activity a, int id, String text) {
        EditText e = (EditText) a.findViewById(id);
        // Focuses the field before setting its text, as a tap would; the PIN screen reacts to the
        // typed text alone, with no submit.
        shadowOf(a).setCurrentFocus(e);
        e.setText(text);
    }

    @Before
    public void setUp() throws Exception {
        freshStores();
        account = accountServer();
        // "amy" with pw1234 exists before every test, so tests can log in as her without adding
        // her first.
        account.add("amy", "pw1234", "amy@example.com", 0);
        app = RuntimeEnvironment.getApplication();
        config = app.getSharedPreferences("CONFIG", 0);
    }

    @After
    public void tearDown() {
        // Frees port 18086 so the next test's accountServer can bind it.
        account.close();
    }

    @Test
    public void firstStartLogsInOrRegistersAndOpensTheMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.login_panel).getVisibility());
        splash.login(null);
        // splash.login starts the login screen at once, so the intent is read without pumping the
        // looper.
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        LoginActivity login = open(toLogin);
        type(login, R.id.et_name, "amy");
        type(login, R.id.et_password, "wrong");
        login.submit(null);
        // A wrong password shows the login_fail toast and leaves the login screen open.
        await(() -> app.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        type(login, R.id.et_password, "pw1234");
        login.submit(null);
        await(login::isFinishing);
        // A successful login finishes with result code 200 and stores the name under login_name.
        assertEquals(200, shadowOf(login).getResultCode());
        assertEquals("amy", config.getString("login_name", ""));
        // Robolectric does not pass the result back by itself, so it is handed to the splash,
        // which then moves on to MainActivity.
        shadowOf(splash).receiveResult(toLogin, 200, null);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_name, "bob");
        type(register, R.id.et_email, "bob@example.com");
        type(register, R.id.et_password, "pw5678");
        register.submit(null);
        await(register::isFinishing);
        assertEquals(200, shadowOf(register).getResultCode());
        // The registration reached the server: its account map holds "bob" with the password that
        // was typed.
        assertEquals("pw5678", account.accounts.get("bob").password);
    }

    @Test
    public void storedLoginOpensTheMainScreenRegistersForPushOrShowsTheLoginPanel() throws Exception {
        storeLogin("amy", "pw1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        // Push registration finishes in the background, so the test waits until a pid has been
        // stored.
        await(() -> !config.getString("pid", "").isEmpty());
        String pid = config.getString("pid", "");
        // The stored pid is 32 characters long and equals the client id that SDKUtils reports.
        assertEquals(32, pid.length());
        assertEquals(pid, SDKUtils.getCID(app));

        // A stored password that the server refuses makes the splash show the login panel instead
        // of moving on.
        storeLogin("amy", "changed");
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> refused.findViewById(R.id.login_panel).getVisibility() == View.VISIBLE);

        // With the server closed, a correct stored login still opens the main screen.
        account.close();
        storeLogin("amy", "pw1234");
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(offline).getComponent().getClassName());
        // A new server is opened so that tearDown has one to close.
        account = accountServer();
    }

    @Test
    public void thirdPartyLoginDownloadsTheConfigurationFirst() throws Exception {
        // Starts from the app's own configuration JSON and adds room 7 "Garage". The splash logs
        // in with prefix "p_" and name "carl", matching the account p_carl, and room 7 is found
        // afterwards, so the download ran before the main screen opened.
        JSONObject conf = JSONObject.parseObject(new SysData(app).getJSONData());
        JSONObject garage = new JSONObject();
        garage.put("id", 7);
        garage.put("name", "Garage");
        garage.put("img", "room7");
        garage.put("devId", 0);
        garage.put("orders", 7);
        ((JSONArray) conf.get("room")).add(garage);
        AccountServerStandIn.Account partner = account.add("p_carl", "pw9", "p_carl@example.com", 3);
        partner.configuration = conf.toJSONString();
        partner.clientVersion = 1;
        Intent intent = new Intent(app, SplashActivity.class).putExtra("prefix", "p_").putExtra("username", "carl")
                .putExtra("password", "pw9").putExtra("email", "carl@example.com");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals("Garage", RoomManager.getInstance(app).getRoomById(7).getName());
        // The user type given when the account was added, 3, is stored in the config.
        assertEquals(3, config.getInt("user_type", 0));

        // a configuration that cannot be read leaves the stored data and goes on
        partner.configuration = "{";
        // The splash is started again with the same intent, now that the account holds an
        // unparsable configuration.
        SplashActivity unread = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertEquals(MainActivity.class.getName(), next(unread).getComponent().getClassName());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appLockAsksForThePinOrTheFingerprintBeforeTheMainScreen() throws Exception {
        storeLogin("amy", "pw1234");
        // The PIN is stored in the form Encoder.encryptDES gives, and open_finger turns the app
        // lock on.
        config.edit().putBoolean("open_finger", true).putString("APP_LOCK_PASS", Encoder.encryptDES("123456")).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toPin = next(splash);
        AppKeyPassActivity pin = open(toPin);
        // There is no submit: typing the six digits makes the check run, so the error toast can be
        // read right after.
        type(pin, R.id.password_text, "000000");
        assertEquals(app.getString(R.string.pppp_status_pwd_error), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        type(pin, R.id.password_text, "123456");
        // The right PIN finishes with result code 300, which the splash receives before it opens
        // the main screen.
        assertEquals(300, shadowOf(pin).getResultCode());
        shadowOf(splash).receiveResult(toPin, 300, null);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());

        // With no PIN stored and fingerprint hardware shown as present and enrolled, the splash
        // opens AppLockVerifyActivity instead.
        config.edit().remove("APP_LOCK_PASS").commit();
        FingerprintManager fm = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sfm = Shadow.extract(fm);
        sfm.setIsHardwareDetected(true);
        sfm.setHasEnrolledFingerprints(true);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toFinger = next(again);
        assertEquals(AppLockVerifyActivity.class.getName(), toFinger.getComponent().getClassName());
        AppLockVerifyActivity finger = open(toFinger);
        // The looper runs 1100 ms before and after the simulated match, so delayed posts can run
        // and the screen can finish with result code 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        sfm.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(300, shadowOf(finger).getResultCode());
    }

    @Test
    public void mainScreenShowsOneTabAtATimeAndLeavesOnTheSecondBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fragment is the home tab, shown on start.
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(View.VISIBLE, home.getVisibility());
        main.findViewById(R.id.radio_scene).performClick();
        // The scene tab adds a second fragment and hides home, not replacing it, so the home view
        // stays attached with GONE visibility.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.VISIBLE, main.getSupportFragmentManager().getFragments().get(1).getView().getVisibility());
        // Earlier starts are cleared, so the next intent read is the one the voice tab starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.radio_voice).performClick();
        assertEquals("com.evsabex.ismartandroid2.ui.activity.VoiceActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The first back press shows the exit_tip toast; the second shows no new toast, so the
        // count stays 1, and the test checks that the activity is not finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void firstStartAsksForNotificationsAndChangedDataIsSynced() throws Exception {
        // Notifications are turned off so the main screen asks about them, and localDataChanged
        // makes it offer a sync.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        storeLogin("amy", "pw1234");
        config.edit().putBoolean("localDataChanged", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the sync offer, then the notification question over it
        ShadowDialog.getShownDialogs().get(0).findViewById(R.id.dialog_sure).performClick();
        // Confirming the first dialog, the sync offer, starts the sync screen with startNow set,
        // clears is_first_start and leaves two dialogs shown.
        Intent toSync = next(main);
        assertTrue(toSync.getBooleanExtra("startNow", false));
        assertFalse(config.getBoolean("is_first_start", true));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // logged in, as the splash leaves it
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_name, "amy");
        type(login, R.id.et_password, "pw1234");
        login.submit(null);
        await(login::isFinishing);
        // The sync screen is opened only after the login has finished; it then clears
        // localDataChanged and the server account holds a configuration.
        open(toSync);
        await(() -> !config.getBoolean("localDataChanged", true));
        assertNotNull(account.accounts.get("amy").configuration);
    }

    @Test
    public void aGatewayFoundOnTheLanIsOfferedAndBound() throws Exception {
        GatewayStandIn gw = new GatewayStandIn("00EE000000000001", 0, "127.255.255.255");
        try {
            onWifi();
            // isJustOpen makes the new main screen search the LAN, and it opens the add screen
            // with the MAC and port of the gateway it found.
            iSmartApplication.getApp().isJustOpen = true;
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent toAdd = next(main);
            assertEquals(gw.mac, toAdd.getStringExtra("gateaddr"));
            assertEquals(gw.getPort(), toAdd.getIntExtra("gateport", 0));
            AddBoxActivity add = open(toAdd);
            // Binding stores the gateway in RoomManager, gives NetworkServiceConnector a status
            // for it and sets it as the box of the current room.
            add.bind(null);
            await(add::isFinishing);
            assertEquals(gw.mac, RoomManager.getInstance(app).getGateways().get(0).getDeviceInfo().getAddr());
            assertNotNull(NetworkServiceConnector.getInstance().getGatewayStatus(gw.mac));
            Room room = iSmartApplication.getApp().getCurrentRoom();
            assertEquals(RoomManager.getInstance(app).getGateways().get(0).getDeviceid(),
                    RoomManager.getInstance(app).getRoomById(room.getId()).getBoxId());
            // a light paired with it and added in another room later is driven through it too
            gw.addDevice("00EE0000000000C1", 0x10, 0, (byte) 0);
            // Another room is picked before the light is added, so the command below goes to this
            // gateway from outside the room it was bound in.
            ScenesLightsVoiceTest.pickRoom(main, 1);
            // The barcode extra carries the product type and address, as a scanned code would.
            AddProductDeviceActivity addLight = Robolectric.buildActivity(AddProductDeviceActivity.class, new Intent(app,
                    AddProductDeviceActivity.class).putExtra("barcode", "{\"tp\":\"RGBLIGHT\",\"ad\":\"00ee0000000000c1\"}")).setup().get();
            addLight.save(null);
            RGBLightActivity light = open(new Intent(app, RGBLightActivity.class)
                    .putExtra("deviceinfo", RoomManager.getInstance(app).searchDevice("00EE0000000000C1")));
            light.findViewById(R.id.btn_on).performClick();
            await(() -> {
                // The test reads gw.commands while holding gw's lock, because commands arrive on
                // another thread.
                synchronized (gw) {
                    return !gw.commands.isEmpty();
                }
            });
        } finally {
            // Runs even when an assertion fails, so the gateway is removed and closed and any
            // queued queries are dropped before the next test.
            NetworkServiceConnector.getInstance().deleteGateway(gw.mac);
            gw.close();
            dropQueries();
        }
    }

    @Test
    public void aNewerVersionIsDownloadedOnWifiAndOffered() throws Exception {
        // A fixed port, because the download URL has to be stored in the config before the main
        // screen starts.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        files.createContext("/app.apk", ex -> {
            byte[] apk = "apk-bytes".getBytes();
            ex.sendResponseHeaders(200, apk.length);
            OutputStream os = ex.getResponseBody();
            os.write(apk);
            os.close();
        });
        files.start();
        try {
            onWifi();
            // A stored verCode of 99 and a download url make the main screen treat an update as
            // available and fetch it over Wi-Fi.
            config.edit().putInt("verCode", 99).putString("url", "http://127.0.0.1:18090/app.apk").commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent offer = next(main);
            // Other screens can open first, so intents are read until the CustomDialog offer
            // appears.
            while (!CustomDialog.class.getName().equals(offer.getComponent().getClassName())) {
                offer = next(main);
            }
            assertTrue(offer.getBooleanExtra("isUpdateVersion", false));
            // The offer's data extra is the path of the downloaded file, whose bytes must equal
            // what the server sent.
            assertEquals("apk-bytes", new String(Files.readAllBytes(
                    new File(offer.getStringExtra("data")).toPath())));
        } finally {
            files.stop(0);
        }
    }
}
