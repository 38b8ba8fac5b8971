/*
 * Keeps the home's rooms, devices, gateways and group memberships in SQLite through four table
 * DAOs held by one lazily built singleton. Write methods report to an optional DataModifyHandler
 * through done, passing the touched object and a null or SQLite error, while read methods return
 * rows directly. Changes that span tables run in one transaction on the DAO's database, so a
 * thrown error or a missing success mark rolls every step back. Device filters turn category names
 * into SQL fragments from CATEGORIES and match any other type exactly against rctype.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.sdk.db.RoomDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rooms, devices and gateways of the home, kept in DbLibHelper's database.
 */
public class RoomManager {
    /**
     * Device categories that stand for several rctypes; any other type is an rctype.
     */
    private static final Map<String, String> CATEGORIES = new HashMap<>();

    static {
        // Matches the five listed rctypes plus any rctype starting with 2.4GDimmer;
        // getDeviceByType wraps it in parentheses so the OR cannot swallow an added room
        // condition.
        CATEGORIES.put("LIGHT", "rctype IN ('RGBLIGHT','YWLIGHT','YWLIGHTCONTROL','LIGHTCONTROL','LAMPHOLDER') OR rctype LIKE '2.4GDimmer%'");
        CATEGORIES.put("IR_BOX", "rctype IN ('IRMOTE','IRMOTE_V2','IRMOTE_PLUG','IRRFMOTE')");
        CATEGORIES.put("GATEWAY_ALL", "rctype LIKE 'GATEWAY%'");
        // Always true, so ALL filters by room only when a roomId is given.
        CATEGORIES.put("ALL", "1=1");
    }

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built instance.
     */
    private static volatile RoomManager mInstance;
    private final Context mContext;
    private final AbstractDao<Room> mRoomDao;
    private final AbstractDao<Device> mDeviceDao;
    private final AbstractDao<GatewayInfo> mGatewayDao;
    private final AbstractDao<DeviceGroup> mGroupDao;

    private RoomManager(Context ctx) {
        mContext = ctx;
        mRoomDao = new AbstractDao<Room>(ctx, "room", Room.class) {
        };
        mDeviceDao = new AbstractDao<Device>(ctx, "device", Device.class) {
        };
        mGatewayDao = new AbstractDao<GatewayInfo>(ctx, "gateway", GatewayInfo.class) {
        };
        // Reads the device table as well, mapping its rows onto DeviceGroup, so any device id can
        // be loaded as a group.
        mGroupDao = new AbstractDao<DeviceGroup>(ctx, "device", DeviceGroup.class) {
        };
    }

    /**
     * Double-checked locking: only the first call builds the instance, and later calls return it
     * whatever context they pass.
     */
    public static RoomManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (RoomManager.class) {
                if (mInstance == null) {
                    // The application context is stored, so passing an Activity does not keep that
                    // Activity alive.
                    mInstance = new RoomManager(ctx.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * A null handler makes the write fire-and-forget.
     */
    private static <T> void done(DataModifyHandler<T> handler, T result, Exception e) {
        if (handler != null) {
            handler.onResult(result, e);
        }
    }

    /**
     * Sorted by orders, with id breaking ties between equal orders.
     */
    public List<Room> getRooms() {
        return mRoomDao.query(null, null, "orders, id");
    }

    public Room getRoomById(int id) {
        return mRoomDao.first("id=?", "" + id);
    }

    public void addRoom(Room room, DataModifyHandler<Room> handler) {
        // orders comes from nextOrders over all rooms, which places the new room after the
        // existing ones.
        room.setOrders(mRoomDao.nextOrders(null));
        int id = mRoomDao.insertItem(room);
        // A negative id from insertItem means the row was refused; the room keeps its old id and
        // the handler gets a constraint error naming it.
        if (id < 0) {
            done(handler, room, new SQLiteConstraintException("room " + room.getName()));
            return;
        }
        room.setId(id);
        done(handler, room, null);
    }

    public void updateRoom(Room room, DataModifyHandler<Room> handler) {
        // The handler gets a null error whenever update returns, whatever number of rows it
        // changed.
        mRoomDao.update(room, "id=?", "" + room.getId());
        done(handler, room, null);
    }

    /**
     * Removes the room with its devices; gateways stay, as they serve the whole home.
     */
    public void deleteRoom(Room room, DataModifyHandler<Room> handler) {
        SQLiteDatabase db = mRoomDao.getDb();
        db.beginTransaction();
        try {
            // Devices go first, and only those whose id no gateway row holds, so gateway devices
            // outlive the room.
            mDeviceDao.delete("roomId=? AND id NOT IN (SELECT deviceid FROM gateway)", "" + room.getId());
            mRoomDao.delete("id=?", "" + room.getId());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only after a commit; an exception from either delete propagates after the
        // rollback, and the handler is never called.
        done(handler, room, null);
    }

    /**
     * Returns the error instead of reporting it, so addDevice and addGateway can share it; on
     * success the device carries its new id.
     */
    private Exception insertDevice(Device device) {
        device.setOrders(mDeviceDao.nextOrders(null));
        int id = mDeviceDao.insertItem(device);
        if (id < 0) {
            return new SQLiteConstraintException("device " + device.getName() + " " + device.getAddr());
        }
        device.setId(id);
        return null;
    }

    public void addDevice(Device device, DataModifyHandler<Device> handler) {
        done(handler, device, insertDevice(device));
    }

    public void updateDevice(Device device, DataModifyHandler<Device> handler) {
        int rows = mDeviceDao.update(device, "id=?", "" + device.getId());
        // Zero rows updated, as when the id is not stored, is reported as a constraint error
        // naming the device.
        done(handler, device, rows > 0 ? null : new SQLiteConstraintException("device " + device.getName() + " " + device.getAddr()));
    }

    /**
     * Its gateway, group, IR key and scene-action rows go with it (ON DELETE CASCADE).
     */
    public void deleteDevice(Device device, DataModifyHandler<Device> handler) {
        mDeviceDao.delete("id=?", "" + device.getId());
        done(handler, device, null);
    }

    /**
     * Stores the gateway's device row and its gateway row.
     */
    public void addGateway(Device gateway, DataModifyHandler<Device> handler) {
        SQLiteDatabase db = mDeviceDao.getDb();
        Exception error;
        db.beginTransaction();
        try {
            // The gateway row needs the new device id, so it is inserted only after insertDevice
            // succeeds.
            error = insertDevice(gateway);
            if (error == null) {
                GatewayInfo info = new GatewayInfo();
                info.setDeviceid(gateway.getId());
                info.setOrders(mGatewayDao.nextOrders(null));
                mGatewayDao.insertItem(info);
                // Marked successful only on that path; a failed device insert makes endTransaction
                // roll back, and the handler gets the insert error.
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        done(handler, gateway, error);
    }

    /**
     * Fills the given object in place and returns it; null passes through so getGateway can return
     * null.
     */
    private GatewayInfo withDevice(GatewayInfo info) {
        if (info != null) {
            info.setDeviceInfo(mDeviceDao.first("id=?", "" + info.getDeviceid()));
        }
        return info;
    }

    public List<GatewayInfo> getGateways() {
        List<GatewayInfo> list = mGatewayDao.query(null, null, "orders, id");
        // Runs one extra device query for each gateway to attach its record.
        for (GatewayInfo info : list) {
            withDevice(info);
        }
        return list;
    }

    /**
     * The gateway whose device id is boxId (a room's devId), or null.
     */
    public GatewayInfo getGateway(int boxId) {
        return withDevice(mGatewayDao.first("deviceid=?", "" + boxId));
    }

    /**
     * Addresses are compared without case: scanned and pushed MACs come in either case.
     */
    public Device searchDevice(String addr) {
        // A null address returns null without running a query.
        return addr == null ? null : mDeviceDao.first("addr=? COLLATE NOCASE", addr);
    }

    /**
     * The gateway a device is bound to in rl_device_gateway, else the box of its room.
     */
    public Device searchGatewayByDeviceId(int deviceId) {
        // The LEFT JOINs keep the device when it has no binding or room; COALESCE prefers the
        // bound gatewayId over the room's devId, and the inner JOIN drops the row when neither
        // names a device. Example: device 7 with no binding, in a room whose devId is 3, yields
        // device 3.
        List<Device> list = mDeviceDao.rawQuery("SELECT g.* FROM device d"
                + " LEFT JOIN rl_device_gateway r ON r.deviceId = d.id"
                + " LEFT JOIN room m ON m.id = d.roomId"
                + " JOIN device g ON g.id = COALESCE(r.gatewayId, m.devId) WHERE d.id = ?", "" + deviceId);
        // With several bindings, only the first returned row is used.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Device> getDeviceByType(String type) {
        return getDeviceByType(type, null);
    }

    /**
     * Devices of a type or category, of one room or (roomId null) of the home, in the order added.
     */
    public List<Device> getDeviceByType(String type, Integer roomId) {
        String category = CATEGORIES.get(type);
        // Example: type LIGHT with roomId 2 gives "(rctype IN (...) OR rctype LIKE '2.4GDimmer%')
        // AND roomId=?" with args ["2"]; an unmapped type with roomId null gives "(rctype=?)" with
        // args [type].
        String where = "(" + (category != null ? category : "rctype=?") + ")" + (roomId != null ? " AND roomId=?" : "");
        List<String> args = new ArrayList<>();
        // Category fragments have no placeholder, so only an exact type adds an argument, and it
        // must come before the room id to match the placeholder order.
        if (category == null) {
            args.add(type);
        }
        if (roomId != null) {
            args.add("" + roomId);
        }
        // Sorted by id, that is, by ascending insert id.
        return mDeviceDao.query(where, args.toArray(new String[0]), "id");
    }

    /**
     * True when no other device than the one with this id has the name.
     */
    public boolean checkDeviceName(String name, int id) {
        // Pass the device's own id when renaming, so that its current name does not count as
        // taken.
        return mDeviceDao.first("name=? AND id<>?", name, "" + id) == null;
    }

    /**
     * The device with this id read as a group (a light group), or null.
     */
    public DeviceGroup getDeviceGroup(int id) {
        return mGroupDao.first("id=?", "" + id);
    }

    public List<Device> getGroupMembers(int groupId) {
        // Ordered by the orders value that saveGroupMembers wrote, which is each member's list
        // index.
        return mDeviceDao.rawQuery("SELECT device.* FROM device JOIN deviceGroup g ON g.memberDevId = device.id"
                + " WHERE g.mainDevId = ? ORDER BY g.orders", "" + groupId);
    }

    /**
     * Returns null, or the error that left the old members in place.
     */
    public Exception saveGroupMembers(DeviceGroup group, List<Device> members) {
        SQLiteDatabase db = mDeviceDao.getDb();
        db.beginTransaction();
        try {
            // Old members are removed first, so an empty list leaves the group with none.
            db.delete("deviceGroup", "mainDevId=?", new String[]{"" + group.getId()});
            for (int i = 0; i < members.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("deviceType", members.get(i).getDevicetype());
                cv.put("mainDevId", group.getId());
                cv.put("memberDevId", members.get(i).getId());
                // Example: members [A, B] are stored with orders 0 and 1.
                cv.put("orders", i);
                // insertOrThrow throws on a refused row, which skips setTransactionSuccessful, so
                // the delete above is rolled back too.
                db.insertOrThrow("deviceGroup", null, cv);
            }
            db.setTransactionSuccessful();
            return null;
        } catch (SQLException e) {
            // The error is returned, not thrown; the finally still ends the transaction, and it
            // rolls back because it was never marked successful.
            return e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Back to the factory rooms, with no devices.
     */
    public void reInitData() {
        SQLiteDatabase db = mRoomDao.getDb();
        db.beginTransaction();
        try {
            // Devices are deleted before rooms inside one transaction, so a failing reinsert
            // leaves both tables as they were.
            db.delete("device", null, null);
            db.delete("room", null, null);
            // Reinserts the default rooms, passing the database's current schema version.
            RoomDataHelper.insertRoom(mContext, db, db.getVersion());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
