/*
 * Tests the SQLite layer behind DbLibHelper and the managers built on it. StartTest.freshStores()
 * resets the stores before each test. The tests cover the schema and the upgrade from version 1,
 * rooms, gateways and devices in RoomManager, scene actions in SceneManager, lock data that
 * DeviceManager handles through callbacks, faces and doorbell messages, and a SysData export
 * followed by a re-import. The rows() helper turns query results into strings such as
 * "0|ixdelor_living_room|". Most assertions compare against strings of that form. The sync()
 * helper turns each DeviceManager callback into a plain return value.
 */
package com.ixdelor.sdk;

import static com.evsabex.ismartandroid2.StartTest.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.StartTest;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.manager.FaceManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.FaceModel;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.sdk.db.ActionDataHelper;
import com.ixdelor.sdk.db.DbLibHelper;
import com.ixdelor.sdk.db.RoomDataHelper;
import com.ixdelor.sdk.db.SceneDataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        StartTest.freshStores();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Every column, including the last, is followed by '|'. A NULL column comes back from
     * getString as null, and StringBuilder writes it as the text "null".
     */
    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i)).append('|');
            }
            out.add(sb.toString());
        }
        c.close();
        return out;
    }

    /** Every table with its (unordered) columns, and the rows of the seeded tables. */
    private static List<String> dump(SQLiteDatabase db) {
        List<String> out = new ArrayList<>();
        for (String t : rows(db, "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'"
                + " AND name <> 'android_metadata' ORDER BY name")) {
            // Removes the trailing '|' that rows() adds, leaving the bare table name.
            String table = t.substring(0, t.length() - 1);
            // Gets each column's name, type, not-null flag and key flag. Sorting them lets a table
            // whose columns were added in another order, such as by a later ALTER TABLE, still
            // compare equal.
            List<String> cols = rows(db, "SELECT name, type, \"notnull\", pk FROM pragma_table_info('" + table + "')");
            Collections.sort(cols);
            out.add(table + cols);
        }
        // Only the three seeded tables have their rows compared, ordered by id so that insert
        // order does not matter.
        for (String t : new String[]{"action", "room", "scene"}) {
            out.addAll(rows(db, "SELECT * FROM " + t + " ORDER BY id"));
        }
        return out;
    }

    @Test
    public void freshInstallAndUpgradeFromVersion1GiveTheSameDatabase() {
        // A fresh install is expected to be at version 19, with 64 catalogue actions, room 0 first
        // by order, and 6 scenes.
        SQLiteDatabase fresh = DbLibHelper.getInstance(ctx).getWritableDatabase();
        assertEquals(19, fresh.getVersion());
        assertEquals(64, rows(fresh, "SELECT id FROM action").size());
        assertEquals("0|ixdelor_living_room|", rows(fresh, "SELECT id, name FROM room ORDER BY orders").get(0));
        assertEquals(6, rows(fresh, "SELECT id FROM scene").size());

        // a version-1 install: its ten tables (unchanged since), the first action batch, rooms and scenes
        SQLiteDatabase old = ctx.openOrCreateDatabase("old.db", Context.MODE_PRIVATE, null);
        // Copies the CREATE statement of each of the ten tables from the fresh database.
        for (String sql : rows(fresh, "SELECT sql FROM sqlite_master WHERE name IN ('room','device','deviceGroup',"
                + "'IRKey','IRKeyHXD','gateway','scene','action','sceneAction','rl_device_gateway')")) {
            // Cuts off the '|' that rows() appended to each statement.
            old.execSQL(sql.substring(0, sql.length() - 1));
        }
        ActionDataHelper.insertActions(old, 1);
        RoomDataHelper.insertRoom(ctx, old, 1);
        SceneDataHelper.insertData(old, 1);
        // Marking the file as version 1 makes DbLibHelper run every upgrade step from 1 to 19 when
        // it opens the file.
        old.setVersion(1);
        old.close();
        // The static file name is switched only for this one open and then set back, so other
        // tests still use the usual database.
        DbLibHelper.name = "old.db";
        SQLiteDatabase upgraded = new DbLibHelper(ctx).getWritableDatabase();
        DbLibHelper.name = "iSmartLibDB.db";
        assertEquals(19, upgraded.getVersion());
        assertEquals(dump(fresh), dump(upgraded));
    }

    @Test
    public void roomsGatewaysAndDevicesAreListedFoundAddedAndRemoved() {
        RoomManager rm = RoomManager.getInstance(ctx);
        // A fresh store holds three seeded rooms. The new room gets an id and is listed fourth, at
        // index 3.
        assertEquals(3, rm.getRooms().size());
        Room study = new Room();
        study.setName("study");
        study.setImg("study");
        rm.addRoom(study, null);
        assertEquals("study", rm.getRoomById(study.getId()).getModelMap().get("room"));
        assertEquals("study", rm.getRooms().get(3).getName());

        Device gw = device("gw", 0, "GATEWAY", "00DD000000000001");
        rm.addGateway(gw, null);
        // The room is linked to the gateway through its box id, and update() stores that link.
        study.setBoxId(gw.getId());
        study.update(ctx, null);
        Device lamp = device("lamp", 16, "RGBLIGHT", "00DD0000000000A1");
        study.addDevice(ctx, lamp, null);
        Device ir = device("ir", 0xF1, "IRMOTE", "00DD0000000000A2");
        rm.getRoomById(0).addDevice(ctx, ir, null);

        // The lookup finds the device even though the address is given in lower case.
        assertEquals(lamp.getId(), rm.searchDevice("00dd0000000000a1").getId());
        // The gateway is found from the device through the room's box id.
        assertEquals(gw.getAddr(), rm.searchGatewayByDeviceId(lamp.getId()).getAddr());
        assertEquals(gw.getAddr(), rm.getGateway(study.getBoxId()).getDeviceInfo().getAddr());
        assertEquals(1, rm.getGateways().size());
        // RGBLIGHT counts under LIGHT. The IR device sits in room 0, so the study has none, but
        // the whole-house query finds it.
        assertEquals(1, study.getDeviceByType(ctx, "LIGHT").size());
        assertEquals(0, study.getDeviceByType(ctx, "IR_BOX").size());
        assertEquals(1, rm.getDeviceByType("IR_BOX").size());
        assertEquals(1, rm.getDeviceByType("GATEWAY_ALL").size());
        // With id 0, meaning a new device, the name "lamp" is already taken. Passing the lamp's
        // own id excludes the lamp from the check.
        assertFalse(rm.checkDeviceName("lamp", 0));
        assertTrue(rm.checkDeviceName("lamp", lamp.getId()));
        // the address is unique: a second device on it is refused with an error
        final List<Exception> errors = new ArrayList<>();
        study.addDevice(ctx, device("lamp2", 16, "RGBLIGHT", lamp.getAddr()), (d, e) -> errors.add(e));
        assertNotNull(errors.get(0));

        NetworkServiceConnector net = NetworkServiceConnector.getInstance();
        // This extra MAC has no database row. loadGateway is expected to leave only the stored
        // gateway in the shared list.
        net.addGateway("00DD0000000000FF");
        ISmartManager.loadGateway(ctx);
        List<String> macs = new ArrayList<>();
        for (GatewayStatus s : net.getGatewayList()) {
            macs.add(s.getMac());
        }
        assertEquals(Collections.singletonList(gw.getAddr()), macs);
        // Empties the shared connector so that its gateways do not carry into other tests.
        net.clearGateway();

        rm.deleteDevice(gw, null);
        assertEquals(0, rm.getGateways().size());
        // Deleting the room also removes its lamp. The IR device is in room 0, so it stays.
        rm.deleteRoom(study, null);
        assertNull(rm.getRoomById(study.getId()));
        assertNull(rm.searchDevice(lamp.getAddr()));
        assertNotNull(rm.searchDevice(ir.getAddr()));
    }

    /**
     * Joins the id and name of each action, so that an action with id 1 and name open becomes
     * "1open".
     */
    private static List<String> names(List<Action> actions) {
        List<String> out = new ArrayList<>();
        for (Action a : actions) {
            out.add(a.getId() + a.getName());
        }
        return out;
    }

    @Test
    public void sceneActionsComeFromTheCatalogueAndAreStoredInTheScene() {
        SceneManager sm = SceneManager.getInstance(ctx);
        // Each device type maps to its own slice of the action catalogue, in id order.
        assertEquals("[1open, 2close, 3color1]", names(sm.getActionByDeviceType(16)).toString());
        assertEquals("[22power, 23power, 24mute]", names(sm.getActionByDeviceType(0xF120)).toString());
        List<Action> kt = sm.getActionByDeviceType(61984);
        assertEquals("[25close, 26custom]", names(kt).toString());

        Device air = device("air", 61984, "KT", "IR-KT-0");
        RoomManager.getInstance(ctx).getRoomById(0).addDevice(ctx, air, null);
        Scene home = sm.getScenes().get(0);
        assertEquals("ixdelor_home", home.getName());
        // Each catalogue action is copied into a scene action bound to the air-conditioner device.
        for (Action a : kt) {
            SceneAction sa = new SceneAction();
            sa.setActionId(a.getId());
            sa.setActionName(a.getName());
            sa.setCmd(a.getCmd());
            sa.setDevId(air.getId());
            sa.setDevMac(air.getAddr());
            sa.setDevType(air.getDevicetype());
            sa.setData(a.getData());
            home.addAction(ctx, sa, null);
        }
        SQLiteDatabase db = DbLibHelper.getInstance(ctx).getWritableDatabase();
        // The orders values 0 and 1 follow the order the actions were added, and cmd and data come
        // from the catalogue.
        assertEquals("[close|0|22|0|, custom|0|100|1|]", rows(db, "SELECT actionName, cmd, data, orders FROM sceneAction"
                + " WHERE sceneId=" + home.getId() + " ORDER BY orders").toString());
    }

    /** Runs a DeviceManager call and waits for its handler on the worker thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T sync(Consumer<DataModifyHandler> call) throws InterruptedException {
        // The handler may run on a worker thread, so a blocking queue passes its result back to
        // the test thread.
        final BlockingQueue<Object[]> q = new LinkedBlockingQueue<>();
        call.accept((obj, e) -> q.add(new Object[]{obj, e}));
        // Waits up to 5 seconds. A null here means the handler was never called.
        Object[] r = q.poll(5, TimeUnit.SECONDS);
        assertNotNull("no result", r);
        assertNull(r[1]);
        // The cast is unchecked. Where the target type cannot be inferred, for instance inside
        // assertEquals, callers pass an explicit type such as
        // DataLayerTest.<List<SmartLockModel>>sync.
        return (T) r[0];
    }

    private static UserIdNameModel user(String lock, String id, String name) {
        UserIdNameModel m = new UserIdNameModel();
        m.setDeviceAddr(lock);
        m.setLockUserId(id);
        m.setUserName(name);
        return m;
    }

    @Test
    public void smartLockInfoHistoryAndUserNamesAreStoredQueriedUpdatedAndDeleted() throws Exception {
        final DeviceManager dm = DeviceManager.getInstance();
        final SmartLockModel lock = new SmartLockModel();
        lock.setDeviceId(7);
        lock.setLastTime(1000);
        sync(h -> dm.addSmartLockInfo(lock, h));
        lock.setLastTime(2000);
        sync(h -> dm.updateSmartLockInfo(lock, h));
        // The synchronous read shows the value written by the update, 2000, and not the original
        // 1000.
        assertEquals(2000, dm.getSmartLockInfoSyn(7).getLastTime());
        assertEquals(1, DataLayerTest.<List<SmartLockModel>>sync(dm::getSmartLockInfoList).size());
        sync(h -> dm.deleteSmartLockInfo(lock, h));
        assertNull(sync(h -> dm.getSmartLockInfo(7, h)));

        // The apostrophe in "O'Neil" checks that such names are stored intact. History comes back
        // with the entry added last first.
        for (String name : new String[]{"Tom", "O'Neil"}) {
            final SmartLockHistory slh = new SmartLockHistory();
            slh.setUserName(name);
            sync(h -> dm.addSmartLockHistory(slh, h));
        }
        List<SmartLockHistory> history = sync(dm::getSmartLockHistory);
        assertEquals("O'Neil", history.get(0).getUserName());

        final UserIdNameModel tom = user("LOCK1", "10", "O'Tom");
        sync(h -> dm.addOrUpdateSmartLockUserIdName(tom, h));
        // A stored user name gets an id above 0.
        assertTrue(tom.getId() > 0);
        // the name is taken on LOCK1 but free on LOCK2
        final UserIdNameModel same = user("LOCK1", "2", "O'Tom");
        sync(h -> dm.addOrUpdateSmartLockUserIdName(same, h));
        // The same name on the same lock is refused, and the refusal shows as id -1. On LOCK2 the
        // same name is accepted.
        assertEquals(-1, same.getId());
        sync(h -> dm.addOrUpdateSmartLockUserIdName(user("LOCK2", "2", "O'Tom"), h));
        assertEquals("10", DataLayerTest.<UserIdNameModel>sync(h -> dm.querySmartLockUserIdName("LOCK1", "O'Tom", h)).getLockUserId());
        assertNull(sync(h -> dm.querySmartLockUserIdName("LOCK1", "Ann", h)));
        List<UserIdNameModel> all = sync(dm::getAllSmartLockUserID);
        // The full list is expected to start with the user added on LOCK2.
        assertEquals("2", all.get(0).getLockUserId());
        tom.setUserName("Ann");
        // Tom already has an id, so this call renames him rather than adding a new row.
        sync(h -> dm.addOrUpdateSmartLockUserIdName(tom, h));
        assertEquals("Ann", DataLayerTest.<UserIdNameModel>sync(h -> dm.getSmartLockUserIDByUserId("LOCK1", "10", h)).getUserName());
        sync(h -> dm.deleteSmartLockUserIdName(tom, h));
        assertEquals(0, DataLayerTest.<List<UserIdNameModel>>sync(h -> dm.getAllSmartLockUserIDByDeviceAddr("LOCK1", h)).size());
    }

    @Test
    public void facesAndDoorbellMessagesAreStoredQueriedAndDeleted() {
        FaceManager fm = FaceManager.getInstance();
        FaceModel face = new FaceModel();
        face.setUid("u1");
        face.setGroupId("g1");
        face.setImagePath("/a.jpg");
        fm.addFace(face);
        face.setImagePath("/b.jpg");
        // A second add with the same uid updates the existing face, so only one face remains, now
        // with path /b.jpg.
        fm.addFace(face);
        assertEquals(1, fm.getAllFace().size());
        assertEquals("u1", fm.selectFaceByPath("/b.jpg").getUid());
        assertEquals(1, fm.getAllFace("g1").size());
        assertTrue(fm.deleteFaceById("u1"));
        // Deleting a face that is already gone returns false.
        assertFalse(fm.deleteFaceById("u1"));

        DoorBellManager dbm = DoorBellManager.getInstance();
        // The second path contains an apostrophe, which the lookup and the delete must still match
        // exactly.
        for (String path : new String[]{"http://127.0.0.1/a", "http://127.0.0.1/it's"}) {
            DoorBell d = new DoorBell();
            d.setMac("MAC1");
            d.setPath(path);
            d.setFun(2);
            dbm.insertDoorBell(d);
        }
        assertEquals(2, dbm.getDoorBell("MAC1").size());
        assertEquals(2, dbm.getDoorBell("MAC1", "http://127.0.0.1/it's").getFun());
        // Deletion is by both MAC and path, so the other message for MAC1 stays.
        assertTrue(dbm.deleteDoorBellMsg("MAC1", "http://127.0.0.1/it's"));
        assertNull(dbm.getDoorBell("MAC1", "http://127.0.0.1/it's"));
        assertEquals(1, dbm.getDoorBell("MAC1").size());
    }

    @Test
    public void updateDataBaseReplacesTheLocalDataWithTheConfiguration() throws Exception {
        RoomManager rm = RoomManager.getInstance(ctx);
        SceneManager sm = SceneManager.getInstance(ctx);
        Device gw = device("gw", 0, "GATEWAY", "00EE000000000001");
        rm.addGateway(gw, null);
        Device lamp = device("lamp", 16, "RGBLIGHT", "00EE0000000000A1");
        rm.getRoomById(1).addDevice(ctx, lamp, null);
        SceneAction sa = new SceneAction();
        sa.setActionId(1);
        sa.setActionName("open");
        sa.setDevId(lamp.getId());
        sm.getScenes().get(2).addAction(ctx, sa, null);
        SysData sysData = new SysData(ctx);
        // Exports the configuration after the gateway, the lamp in room 1 and the action in the
        // third scene have been added.
        String conf = sysData.getJSONData();

        // After both managers are reset and another device is added, the lamp is no longer found.
        rm.reInitData();
        sm.reInitData();
        Device other = device("other", 16, "RGBLIGHT", "00EE0000000000A2");
        rm.getRoomById(0).addDevice(ctx, other, null);
        assertNull(rm.searchDevice(lamp.getAddr()));

        // The import replaces the local data. The device added after the export disappears, while
        // the lamp, the gateway, the rooms and the scene action come back.
        sysData.updateDataBase(JSONObject.parseObject(conf), 40);
        assertNull(rm.searchDevice(other.getAddr()));
        assertEquals(1, rm.searchDevice(lamp.getAddr()).getRoomId());
        assertEquals(gw.getAddr(), rm.getGateways().get(0).getDeviceInfo().getAddr());
        assertEquals(3, rm.getRooms().size());
        Scene sleep = sm.getScenes().get(2);
        assertEquals("ixdelor_sleep", sleep.getName());
        assertEquals("[open|]", rows(DbLibHelper.getInstance(ctx).getWritableDatabase(),
                "SELECT actionName FROM sceneAction WHERE sceneId=" + sleep.getId()).toString());
        // Exporting again gives exactly the text that was imported.
        assertEquals(conf, sysData.getJSONData());
    }
}
