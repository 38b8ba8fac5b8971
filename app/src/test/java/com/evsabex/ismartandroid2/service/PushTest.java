/*
 * Exercises the app's push handling from delivery to what the user sees. setUp stores a login,
 * adds four devices whose addresses are the devMac values the pushes carry, and registers with
 * XGPushManager to get a token. Each test marks the process as foreground or background, sends a
 * JSON text with push(), and then checks one of three things: the stored history, the single
 * posted notification, or the activity that was started. Background pushes are expected to post a
 * notification that opens a screen, while foreground pushes start a dialog or screen directly. The
 * started and notified helpers consume queued intents, so their calls must follow the order of the
 * starts.
 */
package com.evsabex.ismartandroid2.service;

import static com.evsabex.ismartandroid2.StartTest.open;
import static com.ixdelor.ismartandroid2.NetworkCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StartTest;
import com.evsabex.ismartandroid2.XGpushActivity;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.activity.DeviceInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;
import com.evsabex.ismartandroid2.ui.settings.PasswordChangedAlarmActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pushes delivered by the push stand-in to the app's receiver, as the push service does.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    /**
     * Registration token from setUp, used as the target of every push in the test.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        StartTest.freshStores();
        app = RuntimeEnvironment.getApplication();
        StartTest.storeLogin("ann", "pw");
        // A fresh user is set so that the forced-logout test can see it cleared to null.
        iSmartApplication.getApp().setIsmartuser(new iSmartUser());
        // There is one device per push kind: security, smart lock, power outlet and mini doorbell.
        // A push whose devMac matches none of these addresses is expected to be dropped.
        device("door", "SECURITY", "00DD0000000000B1");
        device("front door", "SMART_LOCK", "00DD0000000000B2");
        device("plug", "POWERCONTROL1", "00DD0000000000B3");
        device("bell", "MINI_DOORBELL", "00DD0000000000B4");
        // await polls this list while the registration callback fills it, and a copy-on-write list
        // keeps those reads and writes consistent across threads.
        final List<String> tokens = new CopyOnWriteArrayList<String>();
        XGPushManager.registerPush(app, new XGIOperateCallback() {
            public void onSuccess(Object data, int flag) {
                tokens.add((String) data);
            }

            // A failed registration adds nothing, leaving the await below waiting with no token.
            public void onFail(Object data, int errCode, String msg) {
            }
        });
        await(() -> !tokens.isEmpty());
        token = tokens.get(0);
    }

    /**
     * Adds the device to the room with id 0. The security test expects that room to show under the
     * ixdelor_living_room name.
     */
    private void device(String name, String rctype, String addr) {
        Device d = new Device();
        d.setName(name);
        d.setRctype(rctype);
        d.setAddr(addr);
        RoomManager.getInstance(app).getRoomById(0).addDevice(app, d, null);
    }

    /**
     * Replaces the shadow's process list with a single entry for this app. Its importance is set
     * to FOREGROUND or CACHED, so the receiver's foreground check sees what the test chose.
     */
    private void foreground(boolean fg) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), null);
        p.importance = fg ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** The push server sends text to this device; what the receiver starts runs to its end. */
    private void push(String text) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications were cancelled just above, so notified() can require exactly one
        // notification, the one from this push. A false return from push fails the test here.
        assertTrue(XGPushManager.push(app, token, text));
        // Runs the receiver on the main looper, which queues any service start it makes.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a started service but does not run it. The handler service is
        // therefore built, given the intent and destroyed by hand, and the second idle then runs
        // anything it posted to the main thread. A dropped push starts no service and stops here.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildIntentService(PushHandlerService.class, service).create().handleIntent().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Takes the next activity started through the application and checks its class. It throws if
     * nothing was started, and it consumes the intent, so calls must follow the order of the
     * starts.
     */
    private Intent started(Class<?> screen) {
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        return it;
    }

    /**
     * Requires exactly one active notification and checks which screen its content intent opens.
     */
    private Notification notified(Class<?> screen) {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals(screen.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        return n;
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * The adapter is set after the list loads, so this waits for it before counting rows.
     */
    private static int rows(Activity a) throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        return list.getAdapter().getCount();
    }

    @Test
    public void securityAlarmIsStoredUnreadAndNotifiedOrShownAndOneOfAnUnknownDeviceIsDropped() throws Exception {
        // Background first: the alarm is stored with read "0" and a notification opens the
        // history. Foreground next: a CustomDialog appears, and confirming it opens the history,
        // which now holds both rows.
        String alarm = "{\"pushType\":1,\"devMac\":\"00DD0000000000B1\",\"type\":\"SECURITY_ALARM_FORMAT\",\"time\":\"2024-05-01 10:00\"}";
        foreground(false);
        push(alarm);
        SafetyDeviceAlarmHistoryModel row = SecurityAlermHistoryManager.getInstance().getAlermHistory().get(0);
        assertEquals("0", row.getRead());
        assertEquals("door 2024-05-01 10:00", row.getDevName() + " " + row.getTime());
        assertEquals(app.getString(R.string.SECURITY_ALARM_FORMAT_TIP, "door"), text(notified(SecurityAlermHistoryActivity.class)));

        foreground(true);
        push(alarm);
        CustomDialog dialog = open(started(CustomDialog.class));
        dialog.findViewById(R.id.dialog_sure).performClick();
        // The history screen is started by the dialog, so its intent is taken from the dialog's
        // own queue.
        Activity history = open(shadowOf(dialog).getNextStartedActivity());
        assertEquals(2, rows(history));
        String shown = ((ListView) history.findViewById(R.id.list)).getItemAtPosition(0).toString();
        assertTrue(shown, shown.endsWith("door(" + app.getString(R.string.ixdelor_living_room) + ")"));

        // Turns the devMac into 00DD0000000000FF, which matches no device. Nothing is stored, the
        // count stays at 2, and no activity starts.
        push(alarm.replace("B1", "FF"));
        assertEquals(2, SecurityAlermHistoryManager.getInstance().getAlermHistory().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockEventIsStoredUnderTheLockUsersNameAndNotified() throws Exception {
        UserIdNameModel alice = new UserIdNameModel();
        alice.setDeviceAddr("00DD0000000000B2");
        alice.setLockUserId("5");
        alice.setUserName("Alice");
        // Maps lock user id "5" on the front-door lock to the name Alice. The push below carries
        // openLockUser "5", so the stored history row must show Alice.
        DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(alice, null);
        foreground(false);
        push("{\"pushType\":3,\"devMac\":\"00DD0000000000B2\",\"openLockUser\":\"5\",\"time\":\"10:00\",\"type\":4,\"openMethod\":1}");
        final List<SmartLockHistory> history = new ArrayList<SmartLockHistory>();
        // History arrives through a callback, so the test waits until it delivers exactly one row.
        DeviceManager.getInstance().getSmartLockHistory((list, e) -> history.addAll(list));
        await(() -> history.size() == 1);
        assertEquals("Alice", history.get(0).getUserName());
        // The expected text is built with the service's own buildLockMsg, using the same type 4
        // the push carried.
        String msg = PushHandlerService.buildLockMsg(app, "front door", "Alice", 4);
        assertEquals(msg, text(notified(SmartLockAlarmHistoryActivity.class)));
        assertEquals(1, rows(open(new Intent(app, SmartLockAlarmHistoryActivity.class))));
    }

    @Test
    public void outletAlarmSceneDoneAndDeviceUpdateAreShownOrNotified() throws Exception {
        String outlet = "{\"pushType\":2,\"devMac\":\"00DD0000000000B3\",\"type\":\"OVER_VOL_ALARM_FORMAT\"}";
        foreground(false);
        push(outlet);
        Notification n = notified(PowerCaculatorActivity.class);
        assertEquals(app.getString(R.string.accpet_a_alert, "plug", app.getString(R.string.string_over_voltage_1)), text(n));
        // The second push's cancelAll clears the outlet notification, so only the update
        // notification remains.
        push("{\"pushType\":6,\"devMac\":\"00DD0000000000B3\",\"newVersion\":\"2.1\"}");
        assertEquals("plug" + app.getString(R.string.device_update_tip) + "2.1", text(notified(SplashActivity.class)));

        foreground(true);
        push(outlet);
        CustomDialog dialog = open(started(CustomDialog.class));
        dialog.findViewById(R.id.dialog_sure).performClick();
        PowerCaculatorActivity power = open(shadowOf(dialog).getNextStartedActivity());
        assertEquals("plug", ((TextView) power.findViewById(R.id.title)).getText().toString());
        // A scene push with failCount 0 sends a scenechange broadcast and starts a TipDialog whose
        // message ends with the completion text.
        push("{\"pushType\":4,\"type\":4,\"operation\":\"ixdelor_home\",\"failCount\":0}");
        // getBroadcastIntents holds every broadcast sent so far, so any match is enough.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> "com.ixdelor.ui.scenechange".equals(b.getAction())));
        assertTrue(started(TipDialog.class).getStringExtra("TipMessage").endsWith(app.getString(R.string.scene_execution_completed)));
    }

    @Test
    public void forcedLogoutRemovesThePasswordAndTellsTheUser() {
        foreground(true);
        // A forced-logout push removes the stored password from CONFIG, clears the app user and
        // starts the password-changed screen.
        push("{\"pushType\":5,\"type\":1}");
        assertNull(app.getSharedPreferences("CONFIG", 0).getString("login_password", null));
        assertNull(iSmartApplication.getApp().getIsmartuser());
        started(PasswordChangedAlarmActivity.class);
    }

    /** A doorbell ring with this many visitors; what its notification says. */
    private String ring(int people, String friends) {
        // Each ring uses its own image path /bell/N.jpg and pushId pN, so separate rings are
        // stored as separate doorbell entries.
        push("{\"pushType\":7,\"devMac\":\"00DD0000000000B4\",\"type\":1,\"operation\":\"/bell/" + people + ".jpg\",\"pushId\":\"p"
                + people + "\",\"faceDetect\":{\"peopleNum\":" + people + ",\"friends\":\"" + friends + "\",\"strangers\":null}}");
        return text(notified(DoorBellMiniDetailInfoActivity.class));
    }

    @Test
    public void doorbellRingIsStoredAndNotifiedWithItsVisitor() throws Exception {
        foreground(false);
        String one = ring(1, "Tom");
        // The stored path joins the local server base with the operation path /bell/1.jpg, and the
        // entry keeps the pushId as its server id.
        DoorBell bell = DoorBellManager.getInstance().getDoorBell("00DD0000000000B4", "http://127.0.0.1/bell/1.jpg");
        assertEquals("p1", bell.getServerId());
        assertTrue(one, one.endsWith("At the door, a friend: Tom"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // Opening the notification's saved intent shows the detail screen with its time tip.
        DoorBellMiniDetailInfoActivity detail = open(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(app.getString(R.string.doorbell_time_tip_1),
                ((TextView) detail.findViewById(R.id.doorbell_msg)).getText().toString());

        // Three visitors are written out as a word, while seven fall back to digits. After
        // switching to the zh qualifier, the same rings give the Chinese wording with digit
        // counts.
        assertTrue(ring(3, "Tom,Ann,Bob").endsWith("At the door, three people: Tom,Ann,Bob"));
        assertTrue(ring(7, "Tom").endsWith("At the door, 7 people: Tom"));
        assertEquals("p7", DoorBellManager.getInstance().getDoorBell("00DD0000000000B4", "http://127.0.0.1/bell/7.jpg").getServerId());
        RuntimeEnvironment.setQualifiers("zh");
        assertTrue(ring(1, "Tom").endsWith("1位熟人来访：Tom"));
        assertTrue(ring(3, "Tom,Ann,Bob").endsWith("3人来访：Tom,Ann,Bob"));
    }

    @Test
    public void pushesWithoutTypeOrNotJsonAreDroppedAndASecurityAlarmWithoutTypeIsStored() {
        foreground(false);
        // Both texts are dropped: the first is not JSON and the second has no pushType. No
        // activity starts and no notification is posted.
        push("not json");
        push("{\"devMac\":\"00DD0000000000B1\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // A security push that has pushType but no type field is still stored.
        push("{\"pushType\":1,\"devMac\":\"00DD0000000000B1\",\"time\":\"10:00\"}");
        assertEquals(1, SecurityAlermHistoryManager.getInstance().getAlermHistory().size());
    }

    /** On a tablet each push opens its screen through the deep link that XGpushActivity takes. */
    private void pushToTablet(String text) throws Exception {
        push(text);
        // On a tablet the receiver starts an implicit link rather than the screen itself. The
        // check requires the package manager to resolve that link to XGpushActivity, and then runs
        // XGpushActivity so that it starts the target screen.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(XGpushActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(XGpushActivity.class, link).setup();
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletPushesGoThroughTheDeepLink() throws Exception {
        // A doorbell push without faceDetect still reaches the detail screen, carrying a
        // serialized DoorBell with the full path, and is stored once for the bell.
        pushToTablet("{\"pushType\":7,\"devMac\":\"00DD0000000000B4\",\"type\":2,\"operation\":\"/bell/2.jpg\",\"pushId\":\"p2\"}");
        DoorBell bell = (DoorBell) started(DoorBellMiniDetailInfoActivity.class).getSerializableExtra("doorbell");
        assertEquals("http://127.0.0.1/bell/2.jpg", bell.getPath());
        assertEquals(1, DoorBellManager.getInstance().getDoorBell("00DD0000000000B4").size());

        // The devMac C1 belongs to no device added in setUp, yet the air-switch history still
        // opens with that address in devAddr.
        pushToTablet("{\"pushType\":9,\"devMac\":\"00DD0000000000C1\"}");
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchAlarmHistoryActivity", it.getComponent().getClassName());
        assertEquals("00DD0000000000C1", it.getStringExtra("devAddr"));

        pushToTablet("{\"pushType\":6,\"devMac\":\"00DD0000000000B3\",\"newVersion\":\"2.1\"}");
        // The update link opens device info, which lists four rows.
        assertEquals(4, rows(open(started(DeviceInfoActivity.class))));

        // An operation containing spaces, "&" and "#" must survive the link; the scene push lands
        // on SplashActivity.
        pushToTablet("{\"pushType\":4,\"type\":4,\"operation\":\"Dinner & TV #2\",\"failCount\":0}");
        started(SplashActivity.class);

        pushToTablet("{\"pushType\":1,\"devMac\":\"00DD0000000000B1\",\"time\":\"10:00\"}");
        started(SecurityAlermHistoryActivity.class);
        assertEquals(1, SecurityAlermHistoryManager.getInstance().getAlermHistory().size());
        // Text that is not JSON produces no link, so nothing starts.
        push("not json");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
