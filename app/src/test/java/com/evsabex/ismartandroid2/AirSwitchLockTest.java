/*
 * Robolectric tests that drive the air switch, air switch config, alarm history, smart lock and
 * environment screens against an in-test gateway (GatewayStandIn) and account server
 * (AccountServerStandIn). setUp clears the stores, gives the gateway a two-branch air switch,
 * links the gateway to room 0, sets the network type to Wi-Fi and waits until the network core
 * reports the gateway online; tearDown removes the gateway and closes both. Each test adds its
 * devices to room 0, opens a screen from the home page or from a built intent, clicks views, and
 * waits with await until the gateway's state or the drawn views change.
 */
package com.evsabex.ismartandroid2;

import static com.evsabex.ismartandroid2.StartTest.device;
import static com.ixdelor.ismartandroid2.NetworkCoreTest.await;
import static com.ixdelor.ismartandroid2.NetworkCoreTest.dropQueries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchAlarmHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.environment.EnvironmentActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockActivity;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.db.DbLibHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.AccountServerStandIn;
import standin.GatewayStandIn;

/**
 * The main looper runs queued tasks only when the test advances it, which is why idle() is called
 * before dialogs and toasts are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class AirSwitchLockTest {
    /**
     * GW is the gateway, SW the air switch and LOCK the smart lock.
     */
    private static final String GW = "00E9000000000001", SW = "00E90000000000A1", LOCK = "00E90000000000B1";
    private Context ctx;
    private GatewayStandIn gateway;
    private AccountServerStandIn server;

    @Before
    public void setUp() throws Exception {
        StartTest.freshStores();
        ctx = RuntimeEnvironment.getApplication();
        server = StartTest.accountServer();
        gateway = new GatewayStandIn(GW, 0, "127.255.255.255");
        // the air switch: branch 0 closed, signal 70, two branches
        gateway.addDevice(SW, 0x15, 3, (byte) 1, (byte) 70, (byte) 2);
        // The gateway's Device is stored first, so that its id can become room 0's box id.
        Device gw = device("Box", 0, "GATEWAY", GW);
        RoomManager.getInstance(ctx).addGateway(gw, null);
        Room room = RoomManager.getInstance(ctx).getRoomById(0);
        room.setBoxId(gw.getId());
        // update stores the new box id, linking room 0 to this gateway.
        room.update(ctx, null);
        // The type is set directly, as NetworkManager would set it on a LAN.
        GatewayManager.getInstance().setNetworkType(GConstant.NetworkType.WifiConnected);
        NetworkServiceConnector.getInstance().addGateway(GW);
        // Online status 1 must be reached before any test sends commands to the gateway.
        await(() -> NetworkServiceConnector.getInstance().getGatewayStatus(GW).getOnlineStatus() == 1);
    }

    @After
    public void tearDown() {
        // NetworkServiceConnector is process-wide, so the gateway is removed here to keep it out
        // of the next test.
        NetworkServiceConnector.getInstance().deleteGateway(GW);
        dropQueries();
        // The null checks cover a setUp that failed before creating these.
        if (gateway != null) {
            gateway.close();
        }
        if (server != null) {
            server.close();
        }
    }

    private static void idle() {
        // Advances the paused main looper by 50 ms, so posted tasks such as SystemUtil.toast's
        // Runnable run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private Device addDevice(String name, int type, String rctype, String addr) {
        Device d = device(name, type, rctype, addr);
        RoomManager.getInstance(ctx).getRoomById(0).addDevice(ctx, d, null);
        return d;
    }

    private static int icon(ImageView v) {
        // getCreatedFromResId gives the resource the drawable was made from, so icons compare as
        // R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static int branchIcon(RecyclerView rv, int i) {
        // Row i of the branch list; its image_switch icon shows that branch's state.
        return icon((ImageView) rv.getChildAt(i).findViewById(R.id.image_switch));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void airSwitchShowsEachBranchAndSwitchesThemThroughTheGateway() throws Exception {
        // The "&&" parts are the switch name and then one name per branch, so "Hall" is the header
        // and "Oven" is branch 1.
        addDevice("Hall&&Lamp&&Oven", 0x15, "SmartAirSwitch", SW);
        Intent it = Pages.tapInHome("Hall&&Lamp&&Oven");
        assertEquals(AirSwitchActivity.class.getName(), it.getComponent().getClassName());
        ActivityController<AirSwitchActivity> c = Robolectric.buildActivity(AirSwitchActivity.class, it).setup();
        AirSwitchActivity a = c.get();
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_content);
        assertEquals("Hall", ((TextView) a.findViewById(R.id.tv_gate_name)).getText().toString());
        // The icons pair _c with a closed branch and _a with an open one; this waits for the
        // gateway's state to be drawn on both rows.
        await(() -> rv.getChildCount() == 2 && branchIcon(rv, 0) == R.drawable.zq_room_icon_switch1_1_c);
        assertEquals("Oven", text(rv.getChildAt(1), R.id.tv_road_switch_name));
        assertEquals(R.drawable.zq_room_icon_switch1_1_a, branchIcon(rv, 1));
        // The signal of 70 from setUp is drawn as zq_signal_4.
        assertEquals(R.drawable.zq_signal_4, icon(a.imgSignal));

        // a tap closes branch 1 and redraws its icon
        rv.getChildAt(1).performClick();
        // The gateway's byte is a branch bitmask: 1 with only branch 0 closed, and 3 (binary 11)
        // once branch 1 closes too.
        await(() -> gateway.devices.get(SW)[1][0] == 3 && branchIcon(rv, 1) == R.drawable.zq_room_icon_switch1_1_c);
        // the main switch opens every branch; the reply redraws them
        a.findViewById(R.id.bt_air_turn_off).performClick();
        // The main switch off clears every bit, giving 0.
        await(() -> gateway.devices.get(SW)[1][0] == 0 && branchIcon(rv, 0) == R.drawable.zq_room_icon_switch1_1_a);
        a.findViewById(R.id.bt_air_turn_on).performClick();
        // The main switch on sets every bit, giving 0xFF.
        await(() -> gateway.devices.get(SW)[1][0] == (byte) 0xFF && branchIcon(rv, 1) == R.drawable.zq_room_icon_switch1_1_c);
        // a failed command shows no signal
        gateway.devices.remove(SW);
        // The gateway no longer knows SW, so this command gets no state back.
        a.findViewById(R.id.bt_air_turn_off).performClick();
        await(() -> icon(a.imgSignal) == R.drawable.zq_signal_0 && branchIcon(rv, 1) == R.drawable.zq_room_icon_switch1_1_a);

        a.findViewById(R.id.timingBtn).performClick();
        // getNextStartedActivity takes the started intents in order, so each one is checked right
        // after its click.
        Intent history = shadowOf(a).getNextStartedActivity();
        assertEquals(AirSwitchAlarmHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(SW, history.getStringExtra("devAddr"));
        rv.getChildAt(0).performLongClick();
        Intent config = shadowOf(a).getNextStartedActivity();
        assertEquals(AirSwitchConfigActivity.class.getName(), config.getComponent().getClassName());
        assertEquals(SW, ((Device) config.getSerializableExtra("DeviceData")).getAddr());
        c.destroy();
    }

    @Test
    public void scannedAirSwitchIsNamedAndSavedAndItsAlarmsListedAndCleared() throws Exception {
        // The code carries org, tp (the type), ad (the address) and ver, here as the string "3";
        // the next test passes ver as the number 3.
        Intent it = new Intent(ctx, AirSwitchConfigActivity.class)
                .putExtra("barcode", "{\"org\":\"ismart\",\"tp\":\"SmartAirSwitch\",\"ad\":\"" + SW + "\",\"ver\":\"3\"}")
                .putExtra("deviceType", "SmartAirSwitch");
        AirSwitchConfigActivity a = Robolectric.buildActivity(AirSwitchConfigActivity.class, it).setup().get();
        final LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_content);
        // One row for each branch the gateway reports.
        await(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText("Oven");
        d.findViewById(R.id.ok).performClick();
        // Lets the dialog's posted update reach the row before it is read.
        idle();
        assertEquals("Oven", text(rows.getChildAt(1), R.id.tv_airswitch_name));
        a.findViewById(R.id.bt_save).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Device saved = RoomManager.getInstance(ctx).searchDevice(SW);
        // The unchanged parts take their defaults: the device_air_switch text for the switch, and
        // root_ari_switch_name formatted with 1 for branch 1.
        assertEquals(a.getString(R.string.device_air_switch) + "&&" + String.format(a.getString(R.string.root_ari_switch_name), 1)
                + "&&Oven", saved.getName());
        assertEquals(0x15, saved.getDevicetype());
        assertEquals(3, saved.getVer());
        // Saving sets localDataChanged in the "CONFIG" prefs.
        assertTrue(ctx.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getBoolean("localDataChanged", false));

        server.addAirSwitchAlarm(SW, 2, 3, 0);
        Activity h = Robolectric.buildActivity(AirSwitchAlarmHistoryActivity.class,
                new Intent(ctx, AirSwitchAlarmHistoryActivity.class).putExtra("devAddr", SW)).setup().get();
        final ListView list = (ListView) h.findViewById(R.id.record_list);
        // The alarm from the server becomes the list's single row, shown as an overload on the
        // branch named Oven.
        await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(h.getString(R.string.AIR_SWITCH_FORMAT_OVERLOAD_ALARM), text(row, R.id.record_type));
        assertEquals("Oven", text(row, R.id.record_room));
        h.findViewById(R.id.editBtn).performClick();
        // The confirm dialog's button clears the list; the screen then shows tv_no_data and the
        // success_delete toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        await(() -> list.getAdapter().getCount() == 0 && h.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(h.getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
    }

    private AirSwitchConfigActivity config(Intent it) {
        // setClass points a bare intent at the config screen and keeps its extras.
        return Robolectric.buildActivity(AirSwitchConfigActivity.class, it.setClass(ctx, AirSwitchConfigActivity.class)).setup().get();
    }

    @Test
    public void aCodeThatIsNoProductIsToldAndASwitchThatCannotBeStoredIsReported() throws Exception {
        // Plain text, a bare number and a missing extra all fail as product codes; each screen
        // finishes itself at once and shows the same toast.
        for (String code : new String[]{"hello", "123", null}) {
            AirSwitchConfigActivity a = config(new Intent().putExtra("barcode", code).putExtra("deviceType", "SmartAirSwitch"));
            assertTrue(a.isFinishing());
            assertEquals(a.getString(R.string.zq_not_a_product_of_qr_code), ShadowToast.getTextOfLatestToast());
        }
        // a second switch left with the default names: the name is taken, so it cannot be stored
        String name = ctx.getString(R.string.root_ari_switch_name);
        // This takes exactly the name the scanned switch will get from its defaults, so the save
        // below collides with it.
        addDevice(ctx.getString(R.string.device_air_switch) + "&&" + String.format(name, 1) + "&&" + String.format(name, 2),
                0x15, "SmartAirSwitch", "00E90000000000A2");
        AirSwitchConfigActivity a = config(new Intent()
                .putExtra("barcode", "{\"org\":\"ismart\",\"tp\":\"SmartAirSwitch\",\"ad\":\"" + SW + "\",\"ver\":3}"));
        final LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_content);
        await(() -> rows.getChildCount() == 2);
        a.findViewById(R.id.bt_save).performClick();
        idle();
        assertEquals(a.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // A failed save opens no screen and stores no device.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(RoomManager.getInstance(ctx).searchDevice(SW));
    }

    @Test
    public void renamingKeepsTheStoredBranchNamesAndNamesTheBranchesBeyondThem() throws Exception {
        // the gateway reports two branches, the stored name has one
        Device sw = addDevice("Hall&&Lamp", 0x15, "SmartAirSwitch", SW);
        // DeviceData opens an existing device for renaming instead of a scanned code.
        AirSwitchConfigActivity a = config(new Intent().putExtra("DeviceData", sw));
        final LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_content);
        await(() -> rows.getChildCount() == 2);
        String second = String.format(a.getString(R.string.root_ari_switch_name), 2);
        assertEquals("Lamp", text(rows.getChildAt(0), R.id.tv_airswitch_name));
        // Branch 2 has no stored name, so it gets the default formatted with 2, and the save keeps
        // it.
        assertEquals(second, text(rows.getChildAt(1), R.id.tv_airswitch_name));
        a.findViewById(R.id.bt_save).performClick();
        assertEquals("Hall&&Lamp&&" + second, RoomManager.getInstance(ctx).searchDevice(SW).getName());

        // saved before any branch row has come (the gateway does not know this switch)
        Device other = addDevice("Porch&&Fan&&Pump", 0x15, "SmartAirSwitch", "00E90000000000A9");
        // The gateway does not know A9, so no rows come; only the header changes, and the stored
        // branch names are kept.
        a = config(new Intent().putExtra("DeviceData", other));
        ((TextView) a.findViewById(R.id.tv_gate_name)).setText("Yard");
        a.findViewById(R.id.bt_save).performClick();
        assertEquals("Yard&&Fan&&Pump", RoomManager.getInstance(ctx).searchDevice("00E90000000000A9").getName());
        assertTrue(a.isFinishing());

        // a name that another device has is not stored, and the screen says so
        addDevice("Shed&&Fan&&Pump", 0x15, "SmartAirSwitch", "00E90000000000AA");
        // A9 is read again because its stored name is now "Yard&&Fan&&Pump".
        a = config(new Intent().putExtra("DeviceData", RoomManager.getInstance(ctx).searchDevice("00E90000000000A9")));
        ((TextView) a.findViewById(R.id.tv_gate_name)).setText("Shed");
        a.findViewById(R.id.bt_save).performClick();
        idle();
        // Renaming reports modify_fail and keeps the screen open, whereas a failed scan save
        // reports save_failed.
        assertEquals(a.getString(R.string.modify_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    private void enter(Dialog d, String id, String name) {
        ((EditText) d.findViewById(R.id.lock_user_id)).setText(id);
        ((EditText) d.findViewById(R.id.lock_user_name)).setText(name);
        d.findViewById(R.id.ok).performClick();
    }

    @Test
    public void lockUserNamesAreAddedRenamedAndDeleted() throws Exception {
        // A login comes first, since lock user names are kept on the account server.
        StartTest.login(server, "ann", "pw", "ann@home");
        addDevice("Door", 0x70, "SMART_LOCK", LOCK);
        Intent it = Pages.tapInHome("Door");
        assertEquals(SmartLockActivity.class.getName(), it.getComponent().getClassName());
        SmartLockActivity a = Robolectric.buildActivity(SmartLockActivity.class, it).setup().get();
        final ListView users = (ListView) a.findViewById(R.id.user_list);

        a.findViewById(R.id.addBtn).performClick();
        final Dialog add = ShadowDialog.getLatestDialog();
        // An id of only a space is refused with lock_input_user_id, and the dialog stays open.
        enter(add, " ", "Ann");
        idle();
        assertEquals(a.getString(R.string.lock_input_user_id), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        enter(add, "007", "Ann");
        await(() -> !add.isShowing() && users.getAdapter().getCount() == 1);
        // "007" is stored as 7; a row shows the id, two spaces and the name, and the server keys
        // the name by lock address and id.
        assertEquals("7  Ann", users.getAdapter().getItem(0));
        assertEquals("Ann", server.lockUserNames.get(LOCK + "/7"));

        a.findViewById(R.id.addBtn).performClick();
        final Dialog same = ShadowDialog.getLatestDialog();
        // A new id with a name already in use gets the rename toast and stays in the dialog.
        enter(same, "8", "Ann");
        await(() -> a.getString(R.string.rename).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(same.isShowing());
        // The same id with a new name replaces the entry, so the count stays at 1.
        enter(same, "7", "Bob");
        await(() -> !same.isShowing() && "7  Bob".equals(users.getAdapter().getItem(0)));
        assertEquals(1, users.getAdapter().getCount());

        // The listener is called directly with a null view; deleting row 0 empties the list.
        users.getOnItemLongClickListener().onItemLongClick(users, null, 0, 0);
        await(() -> users.getAdapter().getCount() == 0);
    }

    @Test
    public void lockAndEnvironmentLinkagesArePickedFromTheirDialogs() throws Exception {
        Device lock = addDevice("Door", 0x70, "SMART_LOCK", LOCK);
        addDevice("Air", 0x30, "ENVSENSER", "00E90000000000C1");
        Scene scene = SceneManager.getInstance(ctx).getScenes().get(1);
        SQLiteDatabase db = DbLibHelper.getInstance(ctx).getWritableDatabase();
        // One lock linkage with id 5, 08:00 to 18:00 for user 7; the config row below ties it to
        // the scene.
        db.execSQL("INSERT INTO smartLockMagicHelper (id, serviceId, type, SMARTLOCKId, startTime, endTime, timeZone, userIds,"
                + " status, server, serverType) VALUES (5, 1, 0, ?, '08:00', '18:00', '+8', '7', 1, '', 0)", new Object[]{lock.getId()});
        db.execSQL("INSERT INTO smartLockMagicHelperConfig (smartLockMagicHelperId, lockScenceId, number) VALUES (5, ?, 1)",
                new Object[]{scene.getId()});
        // Two environment linkages, scheme 0 with "greater" 28 and scheme 1 with "between" 40,60,
        // both for the same scene.
        for (String cond : new String[]{"'20:00', '23:00', 0, 'greater', '28'", "'06:00', '09:00', 1, 'between', '40,60'"}) {
            db.execSQL("INSERT INTO EnvironmentLinkage (configId, timeZone, status, roomId, sceneId, startTime, endTime, scheme,"
                    + " logic, logicValue, server, serverType) VALUES (1, '+8', 1, 0, ?, " + cond + ", '', 0)",
                    new Object[]{scene.getId()});
        }
        // Factory scene names are string resource keys, so the expected text goes through the same
        // lookup.
        String sceneName = SystemUtil.getStringByName(ctx, scene.getName());

        Activity l = Robolectric.buildActivity(SmartLockActivity.class, Pages.tapInHome("Door")).setup().get();
        l.findViewById(R.id.linkage_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.dialog_lock_linkage_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("08:00-18:00", text(row, R.id.time));
        assertEquals(sceneName, text(row, R.id.scene_tv));
        list.performItemClick(row, 0, 0);
        assertFalse(d.isShowing());
        idle();
        // Picking a row closes the dialog; after idle the lock screen shows the chosen time range.
        assertEquals("08:00-18:00", text(l.getWindow().getDecorView(), R.id.linkage_text));

        Intent it = Pages.tapInHome("Air");
        assertEquals(EnvironmentActivity.class.getName(), it.getComponent().getClassName());
        Activity e = Robolectric.buildActivity(EnvironmentActivity.class, it).setup().get();
        e.findViewById(R.id.linkage_btn).performClick();
        d = ShadowDialog.getLatestDialog();
        list = (ListView) d.findViewById(R.id.dialog_lock_linkage_listview);
        String[] schemes = e.getResources().getStringArray(R.array.environment_scheme);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("20:00-23:00", text(row, R.id.time));
        assertEquals(sceneName, text(row, R.id.scene));
        assertEquals(schemes[0] + " " + e.getString(R.string.logic_greater) + " 28", text(row, R.id.scene_tv));
        // "greater" shows the scheme, the logic word and the value, while "between" shows the
        // scheme and the range in brackets.
        assertEquals(schemes[1] + " [40,60]", text(list.getAdapter().getView(1, null, list), R.id.scene_tv));
        // A null view at position 1 is enough to pick the second linkage.
        list.performItemClick(null, 1, 1);
        assertFalse(d.isShowing());
        idle();
        assertEquals("06:00-09:00", text(e.getWindow().getDecorView(), R.id.linkage_text));
    }
}
