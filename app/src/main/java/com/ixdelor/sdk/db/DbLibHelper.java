/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper, shared
 * as one process-wide instance from getInstance. A new file goes through onCreate, which builds
 * every table at schema version 19 and seeds default rows through the action, room and scene
 * helpers. An older file goes through onUpgrade instead, which moves the schema forward one
 * version per switch case, starting from the stored version. Both paths end by calling
 * createManagerTables, and the two must keep producing the same tables and columns. Every
 * connection turns on foreign key enforcement in onOpen, and the many ON DELETE CASCADE clauses
 * depend on it.
 */
package com.ixdelor.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * Extends SQLiteOpenHelper, so the framework chooses between onCreate and onUpgrade by comparing
 * version with the number stored in the file. It runs either one inside a single transaction
 * before onOpen.
 */
public class DbLibHelper extends SQLiteOpenHelper {

    /**
     * Log tag used by onCreate; onUpgrade logs under its own literal tag.
     */
    private static final String TAG = "DbLibHelper";
    /**
     * volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
     * sees the fully constructed helper.
     */
    private static volatile DbLibHelper mInstance;
    /**
     * File name given both to the superclass and to openOrCreateDatabase in the constructor; both
     * resolve it in the app's own database directory, so they refer to the same file.
     */
    public static String name = "iSmartLibDB.db";
    /**
     * Target schema version: a stored 0 leads to onCreate, and a lower stored number leads to
     * onUpgrade with that number as verOld. Raising it needs a matching new case in onUpgrade and
     * the same schema change in onCreate.
     */
    private static int version = 19;
    /**
     * Kept for onCreate, which passes it to RoomDataHelper.insertRoom.
     */
    private Context context;

    /**
     * Keyword strings that callers can splice into SQL text: the two logical connectives and
     * DISTINCT.
     */
    public static class SqlCondition {
        public static final String AND = "and";
        public static final String OR = "or";
        public static final String DISTINCT = "DISTINCT";
    }

    /**
     * Construction alone does not run onCreate or onUpgrade; those wait for the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DbLibHelper(Context context) {
        super(context, name, null, version);
        this.context = context;

        //调用openOrCreateDatabase创建内部存储数据库
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // The handle is closed at once, so only the file itself persists. A new file keeps stored
        // version 0, so the helper's first open still runs onCreate; an existing file is opened
        // and closed unchanged.
        db.close();

    }

    /**
     * 获取DbLibHelper实例对象
     */
    public static DbLibHelper getInstance(Context ctx) {
        // Double-checked locking: the unlocked test skips the monitor once the instance exists,
        // and the second test inside the lock stops two threads that both saw null from each
        // building a helper. Only the first caller's ctx is used; ctx passed on later calls is
        // ignored.
        if (mInstance == null) {
            synchronized (DbLibHelper.class) {
                if (mInstance == null) {
                    mInstance = new DbLibHelper(ctx);
                }
            }
        }
        return mInstance;
    }

    /**
     * 打开数据后
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        //打开外键的支持
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * Builds the whole version 19 schema directly, without running onUpgrade. Several tables here
     * already hold columns that onUpgrade adds later by ALTER TABLE. For example, sceneTimer is
     * created here with timeZone, server and serverType, while an upgrade from 1 creates it
     * without them and adds them in cases 7 and 11. A column change must therefore be made in both
     * methods.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        GLog.i(TAG, "onCreate database.  version:" + version);
        // 创建房间表
        String sqlCreateRoom = "CREATE TABLE IF NOT EXISTS room(" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "name TEXT NOT NULL UNIQUE," +
                "img TEXT NOT NULL," +
                "devId INTEGER," +
                "orders INTEGER NOT NULL" +
                ")";
        // name is UNIQUE, so inserting a second room with an existing name fails the constraint.
        // devId has no foreign key, so it is not checked against device.
        db.execSQL(sqlCreateRoom);
        // 创建设备表
        String sqlCreateDevice = "CREATE TABLE IF NOT EXISTS device (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, devicetype INTEGER NOT NULL, rctype TEXT NOT NULL, ver INTEGER NOT NULL,addr TEXT NOT NULL UNIQUE, icon TEXT,roomId INTEGER, systemid TEXT, visible INTEGER, orders INTEGER NOT NULL)";
        // Both name and addr are UNIQUE. roomId carries no foreign key, so deleting a room leaves
        // its devices in place with their old roomId, unlike the room-bound rule tables further
        // down, which cascade.
        db.execSQL(sqlCreateDevice);
        //创建设备分组关联（功能键）表
        String sqlCreateDeviceGroup = "CREATE TABLE IF NOT EXISTS deviceGroup ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "deviceType INTEGER NOT NULL, " +
                "mainDevId INTEGER NOT NULL, " +
                "memberDevId INTEGER NOT NULL, " +
                "orders INTEGER NOT NULL," +
                "FOREIGN KEY(mainDevId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE," +
                "FOREIGN KEY(memberDevId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        // Two foreign keys to device: deleting a device removes every group row in which it is
        // either the main or the member device. With ON UPDATE CASCADE, changing a device id
        // rewrites both columns here.
        db.execSQL(sqlCreateDeviceGroup);
        //创建IRKey表
        String sqlCreateIRKey = "CREATE TABLE IF NOT EXISTS IRKey ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "name INTEGER NOT NULL, " +
                "deviceid INTEGER NOT NULL, " +
                "codeType INTEGER, " +
                "cmd TEXT," +
                "FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        // INTEGER PRIMARY KEY without AUTOINCREMENT aliases the rowid, so a new row takes the
        // largest id plus one. After the highest row is deleted, its id can be handed out again,
        // unlike in the AUTOINCREMENT tables.
        db.execSQL(sqlCreateIRKey);
        //红外学习存储的表
        String sqlCreateIRKeyHXD = "CREATE TABLE IF NOT EXISTS IRKeyHXD ("
                + "id INTEGER NOT NULL PRIMARY KEY,"
                + "deviceid INTEGER NOT NULL,"
                + "codeGroup INTEGER NOT NULL,"
                + "data TEXT NOT NULL,"
                + "FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE"
                + ")";
        db.execSQL(sqlCreateIRKeyHXD);
        //wifi 网关
        String sqlCreateWifiGateway = "CREATE TABLE IF NOT EXISTS gateway ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "deviceid INTEGER NOT NULL," +
                "longitude TEXT," +
                "latitude TEXT," +
                "altitude TEXT," +
                "addressCN TEXT," +
                "addressEN TEXT," +
                "orders INTEGER NOT NULL," +
                "FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        // Coordinates are stored with TEXT affinity, so they are kept and compared as strings, not
        // numbers.
        db.execSQL(sqlCreateWifiGateway);

        //创建场景表
        String sqlCreateScene = "CREATE TABLE IF NOT EXISTS scene (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, icon TEXT NOT NULL, orders INTEGER NOT NULL)";
        db.execSQL(sqlCreateScene);
        //创建action表
        String sqlCreateAction = "CREATE TABLE IF NOT EXISTS action ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "deviceType INTEGER NOT NULL, " +
                "cmd INTEGER, " +
                "icon TEXT , " +
                "data TEXT , " +
                "orders INTEGER NOT NULL)";
        // sceneAction.actionId cascades from here, so deleting an action also deletes every scene
        // step that uses it.
        db.execSQL(sqlCreateAction);
        //创建sceneAction表
        String sqlCreateSceneAction = "CREATE TABLE IF NOT EXISTS sceneAction ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sceneId INTEGER NOT NULL," +
                "actionId INTEGER NOT NULL, " +
                "actionName TEXT NOT NULL," +
                "cmd INTEGER NOT NULL," +
                "devId INTEGER," +
                "devMac TEXT, " +
                "devType INTEGER NOT NULL, " +
                "devVer INTEGER NOT NULL, " +
                "data TEXT, " +
                "orders INTEGER NOT NULL," +
                "FOREIGN KEY(sceneId) REFERENCES scene(id) ON DELETE CASCADE ON UPDATE CASCADE," +
                "FOREIGN KEY(actionId) REFERENCES action(id) ON DELETE CASCADE ON UPDATE CASCADE," +
                "FOREIGN KEY(devId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        // Three cascading parents: removing a scene, an action or a device removes the steps that
        // point at it. devId may be NULL, and a NULL foreign key is not checked, so steps without
        // a device survive device deletions.
        db.execSQL(sqlCreateSceneAction);

        //设备与网关
        String sqlCreateRoomAndGateway = "CREATE TABLE IF NOT EXISTS rl_device_gateway (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "gatewayId TEXT," +
                "deviceId TEXT UNIQUE," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ")";
        // deviceId is UNIQUE, so a device links to at most one row here, and a second insert for
        // the same device fails. gatewayId has no foreign key.
        db.execSQL(sqlCreateRoomAndGateway);

        //插入默认智能场景的Action
        ActionDataHelper.insertActions(db, 1);
        // The type codes seeded here match those onUpgrade seeds in cases 4, 8, 10, 13, 14 and 17,
        // plus type 1. A new action type needs a call both here and in a new upgrade case.
        ActionDataHelper.insertActions(db, 4);
        ActionDataHelper.insertActions(db, 8);
        ActionDataHelper.insertActions(db, 10);
        ActionDataHelper.insertActions(db, 13);
        ActionDataHelper.insertActions(db, 14);
        ActionDataHelper.insertActions(db, 17);
        //初始化表中数据
        RoomDataHelper.insertRoom(context, db, version);
        // Room and scene seeding happen only for a new file; onUpgrade never calls these helpers.
        // Both receive version, 19, as their version argument.
        SceneDataHelper.insertData(db, version);

        //提醒-----------------
        String sqlCreateReminder = "CREATE TABLE IF NOT EXISTS reminder (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT NOT NULL," +
                "type INTEGER NOT NULL," +
                "status INTEGER NOT NULL" +
                ")";
        // reminder and its link table are defined exactly as in onUpgrade case 1, so new and
        // upgraded files get identical tables.
        db.execSQL(sqlCreateReminder);

        String sqlCreateReminderDevice = "CREATE TABLE IF NOT EXISTS rl_reminder_device (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "reminderId INTEGER NOT NULL," +
                "deviceId INTEGER NOT NULL," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE," +
                "FOREIGN KEY(reminderId) REFERENCES reminder(id) ON DELETE CASCADE" +
                ")";
        // Link rows disappear when either their reminder or their device is deleted. There is no
        // ON UPDATE action, so changing a referenced parent id is refused by the constraint
        // instead of being rewritten.
        db.execSQL(sqlCreateReminderDevice);
        // 位置场景
        String sqlCreateLocationScene = "CREATE TABLE IF NOT EXISTS location_scene (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT NOT NULL," +
                "gatewayId INTEGER," +
                "distance INTEGER" +
                ")";
        // gatewayId has no foreign key, so it is not tied to any row of gateway.
        db.execSQL(sqlCreateLocationScene);
        String sqlCreateLocationSceneConfig = "CREATE TABLE IF NOT EXISTS location_scene_config (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "locationSceneId INTEGER NOT NULL," +
                "schemaType INTEGER NOT NULL," +
                "sceneId INTEGER NOT NULL," +
                "status INTEGER," +
                "FOREIGN KEY(locationSceneId) REFERENCES location_scene(id) ON DELETE CASCADE" +
                ")";
        // Only locationSceneId cascades; sceneId is not checked against scene.
        db.execSQL(sqlCreateLocationSceneConfig);

//定时任务
        String sqlCreateSceneTimer = "CREATE TABLE IF NOT EXISTS sceneTimer (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "sceneId INTEGER NOT NULL," +
                "time TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "repeat INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(sceneId) REFERENCES scene(id) ON DELETE CASCADE" +
                ")";
        // Same as the case 1 sceneTimer plus timeZone, server and serverType, which an upgraded
        // file gains in cases 7 and 11.
        db.execSQL(sqlCreateSceneTimer);

//温控
        String sqlCreateConstantTemperature = "CREATE TABLE IF NOT EXISTS constantTemperature (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "temperature INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "roomId INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                ")";
        // Cascades from room, so deleting a room removes its temperature schedules.
        db.execSQL(sqlCreateConstantTemperature);
//夜灯伴侣
        String sqlCreateNightHelper = "CREATE TABLE IF NOT EXISTS nightHelper (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "PIRId INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE" +
                ")";
        // Deletes chain through two levels. Example: if nightHelper 2 has PIRId 5, deleting device
        // 5 removes nightHelper 2, and that delete removes every nightHelperConfig row with
        // nightHelperId 2.
        db.execSQL(sqlCreateNightHelper);

        String sqlCreateNightHelperConfig = "CREATE TABLE IF NOT EXISTS nightHelperConfig (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "nightHelperId INTEGER NOT NULL," +
                "deviceId INTEGER NOT NULL," +
                "number INTEGER," +
                "FOREIGN KEY(nightHelperId) REFERENCES nightHelper(id) ON DELETE CASCADE," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE" +
                ")";
        // Config rows also cascade directly from device through deviceId, so removing a configured
        // device drops only its own row.
        db.execSQL(sqlCreateNightHelperConfig);
//恒湿
        String sqlCreateConstantHumidity = "CREATE TABLE IF NOT EXISTS constantHumidity (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "humidity INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "roomId INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                ")";
        db.execSQL(sqlCreateConstantHumidity);
        String sqlCreateConstantHumidityDevice = "CREATE TABLE IF NOT EXISTS constantHumidityDevice (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "mainId INTEGER NOT NULL," +
                "deviceId INTEGER NOT NULL," +
                "FOREIGN KEY(mainId) REFERENCES constantHumidity(id) ON DELETE CASCADE," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE" +
                ")";
        // Each link row goes away when either its humidity rule (mainId) or its device is deleted.
        db.execSQL(sqlCreateConstantHumidityDevice);
//魔法
        String sqlCreateSmartLockMagicHelper = "CREATE TABLE IF NOT EXISTS smartLockMagicHelper (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "serviceId INTEGER NOT NULL," +
                "type INTEGER NOT NULL," +
                "userName TEXT," +
                "name TEXT," +
                "SMARTLOCKId INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "userIds TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(SMARTLOCKId) REFERENCES device(id) ON DELETE CASCADE" +
                ")";
        // userIds is the column that upgrade case 16 adds with a default. Here it is NOT NULL with
        // no default, so every insert must supply it.
        db.execSQL(sqlCreateSmartLockMagicHelper);

        String sqlCreateSmartLockMagicHelperConfig = "CREATE TABLE IF NOT EXISTS smartLockMagicHelperConfig (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "smartLockMagicHelperId INTEGER NOT NULL," +
                "lockScenceId INTEGER NOT NULL," +
                "number INTEGER," +
                "FOREIGN KEY(smartLockMagicHelperId) REFERENCES smartLockMagicHelper(id) ON DELETE CASCADE " +
                ")";
        // Same shape as the table rebuilt in upgrade case 6: lockScenceId with no foreign key to
        // scene.
        db.execSQL(sqlCreateSmartLockMagicHelperConfig);
//人体
        String sqlCreatePIRLinkage = "CREATE TABLE IF NOT EXISTS PIRLinkage (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "configId INTEGER NOT NULL," +
                "userName TEXT," +
                "PIRId INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "haveBodySceneId INTEGER NOT NULL," +
                "nobodySceneId INTEGER NOT NULL," +
                "toNobodyTimeInterval INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE" +
                ")";
        // haveBodySceneId and nobodySceneId carry no foreign keys, so deleting a scene leaves them
        // holding the old id.
        db.execSQL(sqlCreatePIRLinkage);
//环境规则
        String sqlCreateEnvironmentLinkage = "CREATE TABLE IF NOT EXISTS EnvironmentLinkage (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "configId INTEGER NOT NULL," +
                "userName TEXT," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "roomId INTEGER NOT NULL," +
                "sceneId INTEGER NOT NULL," +
                "scheme INTEGER NOT NULL," +
                "logic TEXT NOT NULL," +
                "logicValue TEXT NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                ")";
        // Matches the table created in upgrade case 15 column for column.
        db.execSQL(sqlCreateEnvironmentLinkage);
        // Shared with upgrade case 18, so new and upgraded files get the same manager tables.
        createManagerTables(db);
    }

    /**
     * The stores of DeviceManager, FaceManager, DoorBellManager and SecurityAlermHistoryManager (DAOFactory),
     * added in version 19.
     */
    private static void createManagerTables(SQLiteDatabase db) {
        // Each statement here uses IF NOT EXISTS, so a second call, or a call on a file that
        // already holds one of these tables, leaves that table and its rows unchanged even if its
        // columns differ. smartLock.deviceId has no foreign key, so these rows stay when their
        // device is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS smartLock (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "deviceId INTEGER NOT NULL, lastTime INTEGER)");
        // The history rows hold room, devMac and devName as plain text with no foreign keys, so
        // deleting a device or room does not touch them.
        db.execSQL("CREATE TABLE IF NOT EXISTS smartLockHistory (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "userName TEXT, type INTEGER, openMethod INTEGER, room TEXT, devMac TEXT, devName TEXT, time TEXT)");
        // A lock user id and a user name each appear once per lock.
        db.execSQL("CREATE TABLE IF NOT EXISTS smartLockUserIdName (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "deviceAddr TEXT NOT NULL, lockUserId INTEGER NOT NULL, userName TEXT, "
                + "UNIQUE(deviceAddr, lockUserId), UNIQUE(deviceAddr, userName))");
        db.execSQL("CREATE TABLE IF NOT EXISTS face (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "uid TEXT, groupId TEXT, imagePath TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS doorBell (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "serverId TEXT, deviceType INTEGER, mac TEXT, path TEXT, fun INTEGER, time TEXT, data TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS securityAlarmHistory (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "devMac TEXT, room TEXT, time TEXT, read TEXT, devType TEXT, devName TEXT, type INTEGER, userName TEXT)");
    }

    /**
     * verOld is the version stored in the file and verNew is version, 19. Example: a file at 16
     * enters case 16 and adds userIds, falls into 17 to seed action type 17, then into 18 for the
     * manager tables, and stops. A file at 1 runs every step in order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int verOld, int verNew) {
        GLog.i("olife", "-----verOld=" + verOld + "----verNew=" + verNew);
        // 各版本依次向下执行，逐级升级到最新版本
        switch (verOld) {
            // No case here breaks until 18. Each case moves the schema up by one version and then
            // falls into the next case. This runs inside the helper's transaction, so an exception
            // in any step rolls back the whole upgrade and leaves the stored version unchanged.
            case 1:
                String sqlCreateReminder = "CREATE TABLE IF NOT EXISTS reminder (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT NOT NULL," +
                        "type INTEGER NOT NULL," +
                        "status INTEGER NOT NULL" +
                        ")";
                db.execSQL(sqlCreateReminder);

                String sqlCreateReminderDevice = "CREATE TABLE IF NOT EXISTS rl_reminder_device (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "reminderId INTEGER NOT NULL," +
                        "deviceId INTEGER NOT NULL," +
                        "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE," +
                        "FOREIGN KEY(reminderId) REFERENCES reminder(id) ON DELETE CASCADE" +
                        ")";
                db.execSQL(sqlCreateReminderDevice);
                // 位置场景
                String sqlCreateLocationScene = "CREATE TABLE IF NOT EXISTS location_scene (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT NOT NULL," +
                        "gatewayId INTEGER," +
                        "distance INTEGER" +
                        ")";
                db.execSQL(sqlCreateLocationScene);
                String sqlCreateLocationSceneConfig = "CREATE TABLE IF NOT EXISTS location_scene_config (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "locationSceneId INTEGER NOT NULL," +
                        "schemaType INTEGER NOT NULL," +
                        "sceneId INTEGER NOT NULL," +
                        "status INTEGER," +
                        "FOREIGN KEY(locationSceneId) REFERENCES location_scene(id) ON DELETE CASCADE" +
                        ")";
                db.execSQL(sqlCreateLocationSceneConfig);

//定时任务
                String sqlCreateSceneTimer = "CREATE TABLE IF NOT EXISTS sceneTimer (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "sceneId INTEGER NOT NULL," +
                        "time TEXT NOT NULL," +
                        "repeat INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(sceneId) REFERENCES scene(id) ON DELETE CASCADE" +
                        ")";
                // sceneTimer here, like constantTemperature below, lacks timeZone, server and
                // serverType. Cases 7 and 11 add them, so these definitions must stay without
                // those columns, or the later ADD COLUMN statements would fail with a duplicate
                // column name.
                db.execSQL(sqlCreateSceneTimer);

//温控
                String sqlCreateConstantTemperature = "CREATE TABLE IF NOT EXISTS constantTemperature (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "temperature INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "roomId INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                        ")";
                db.execSQL(sqlCreateConstantTemperature);
            // nightHelper starts without timeZone, server and serverType; the fall-through into
            // cases 7 and 11 adds them.
            case 2:
                String sqlCreateNightHelper = "CREATE TABLE IF NOT EXISTS nightHelper (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "PIRId INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE" +
                        ")";
                db.execSQL(sqlCreateNightHelper);

                String sqlCreateNightHelperConfig = "CREATE TABLE IF NOT EXISTS nightHelperConfig (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "nightHelperId INTEGER NOT NULL," +
                        "deviceId INTEGER NOT NULL," +
                        "number INTEGER," +
                        "FOREIGN KEY(nightHelperId) REFERENCES nightHelper(id) ON DELETE CASCADE," +
                        "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE" +
                        ")";
                db.execSQL(sqlCreateNightHelperConfig);
            // constantHumidity gains timeZone in case 7, and server and serverType in case 11.
            case 3:
                String sqlCreateConstantHumidity = "CREATE TABLE IF NOT EXISTS constantHumidity (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "humidity INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "roomId INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                        ")";
                db.execSQL(sqlCreateConstantHumidity);
                String sqlCreateConstantHumidityDevice = "CREATE TABLE IF NOT EXISTS constantHumidityDevice (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "mainId INTEGER NOT NULL," +
                        "deviceId INTEGER NOT NULL," +
                        "FOREIGN KEY(mainId) REFERENCES constantHumidity(id) ON DELETE CASCADE," +
                        "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE" +
                        ")";
                db.execSQL(sqlCreateConstantHumidityDevice);
            case 4:
                // Across upgrades, action types 4, 8, 10, 13, 14 and 17 are seeded, each at its
                // own case. This matches the onCreate list apart from type 1.
                ActionDataHelper.insertActions(db, 4);
            case 5:
                // smartLockMagicHelper starts without timeZone, server, serverType and userIds;
                // cases 7, 11 and 16 add them in turn.
                String sqlCreateSmartLockMagicHelper = "CREATE TABLE IF NOT EXISTS smartLockMagicHelper (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "serviceId INTEGER NOT NULL," +
                        "type INTEGER NOT NULL," +
                        "userName TEXT," +
                        "name TEXT," +
                        "SMARTLOCKId INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(SMARTLOCKId) REFERENCES device(id) ON DELETE CASCADE" +
                        ")";
                db.execSQL(sqlCreateSmartLockMagicHelper);

                // This first shape, with scenceId, lasts only until case 6 rebuilds the table.
                String sqlCreateSmartLockMagicHelperConfig = "CREATE TABLE IF NOT EXISTS smartLockMagicHelperConfig (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "smartLockMagicHelperId INTEGER NOT NULL," +
                        "scenceId INTEGER NOT NULL," +
                        "number INTEGER," +
                        "FOREIGN KEY(smartLockMagicHelperId) REFERENCES smartLockMagicHelper(id) ON DELETE CASCADE " +
                        "FOREIGN KEY(scenceId) REFERENCES scene(id) ON DELETE CASCADE" +
                        ")";
                db.execSQL(sqlCreateSmartLockMagicHelperConfig);
            case 6:
                // Case 6 replaces the scenceId column with lockScenceId and drops the scene
                // reference by rebuilding the table: rename the old table to temp, create the new
                // shape, copy the rows, drop temp.
                String rename_sql = "ALTER TABLE smartLockMagicHelperConfig RENAME TO temp";
                String insert_sql = "INSERT INTO smartLockMagicHelperConfig SELECT * FROM temp";
                String drop_sql = "DROP TABLE temp";
                // The rename must come first. The create below uses IF NOT EXISTS and would do
                // nothing while a table of that name still existed.
                db.execSQL(rename_sql);
                String v7_sqlCreateSmartLockMagicHelperConfig = "CREATE TABLE IF NOT EXISTS smartLockMagicHelperConfig (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "smartLockMagicHelperId INTEGER NOT NULL," +
                        "lockScenceId INTEGER NOT NULL," +
                        "number INTEGER," +
                        "FOREIGN KEY(smartLockMagicHelperId) REFERENCES smartLockMagicHelper(id) ON DELETE CASCADE " +
                        ")";
                db.execSQL(v7_sqlCreateSmartLockMagicHelperConfig);
                // SELECT * copies by position, not by name. Both tables have four columns in the
                // order id, smartLockMagicHelperId, scene id, number, so old scenceId values land
                // in lockScenceId.
                db.execSQL(insert_sql);
                // Dropping temp frees the name again; if it stayed, any later rename to temp would
                // fail.
                db.execSQL(drop_sql);
            case 7://添加timeZone字段

                // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given.
                // default '' fills the new column with empty text in every existing row.
                String v8_sqlCreateConstantTemperature = "ALTER TABLE constantTemperature ADD COLUMN timeZone TEXT NOT NULL default ''";
                addFieldOne(db, v8_sqlCreateConstantTemperature);
                String v8_sqlCreateConstantHumidity = "ALTER TABLE constantHumidity ADD COLUMN timeZone TEXT NOT NULL default ''";
                addFieldOne(db, v8_sqlCreateConstantHumidity);
                String v8_sqlCreateSceneTimer = "ALTER TABLE sceneTimer ADD COLUMN timeZone TEXT NOT NULL default ''";
                addFieldOne(db, v8_sqlCreateSceneTimer);
                String v8_sqlCreateNightHelper = "ALTER TABLE nightHelper ADD COLUMN timeZone TEXT NOT NULL default ''";
                addFieldOne(db, v8_sqlCreateNightHelper);
                String v8_sqlCreateSmartLockMagicHelper = "ALTER TABLE smartLockMagicHelper ADD COLUMN timeZone TEXT NOT NULL default ''";
                addFieldOne(db, v8_sqlCreateSmartLockMagicHelper);
            case 8:
                ActionDataHelper.insertActions(db, 8);
            case 9:
                // PIRLinkage is created after case 7 has run, so it gets timeZone directly. It
                // still lacks server and serverType, which case 11 adds next.
                String sqlCreatePIRLinkage = "CREATE TABLE IF NOT EXISTS PIRLinkage (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "configId INTEGER NOT NULL," +
                        "userName TEXT," +
                        "PIRId INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "timeZone TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "haveBodySceneId INTEGER NOT NULL," +
                        "nobodySceneId INTEGER NOT NULL," +
                        "toNobodyTimeInterval INTEGER NOT NULL," +
                        "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE" +
                        ")";
                db.execSQL(sqlCreatePIRLinkage);
            case 10:
                ActionDataHelper.insertActions(db, 10);
            case 11://添加server、serverType字段

                // Each of the six tables gets server '' and serverType 0 in its existing rows. Two
                // statements are needed per table because one ADD COLUMN adds a single column.
                String v12_sqlCreateConstantTemperature = "ALTER TABLE constantTemperature ADD COLUMN server TEXT NOT NULL default ''";
                addFieldOne(db, v12_sqlCreateConstantTemperature);
                String v12_sqlAddServerTypeConstantTemperature = "ALTER TABLE constantTemperature ADD COLUMN serverType INTEGER NOT NULL default 0";
                addFieldOne(db, v12_sqlAddServerTypeConstantTemperature);

                String v12_sqlCreateConstantHumidity = "ALTER TABLE constantHumidity ADD COLUMN server TEXT NOT NULL default ''";
                addFieldOne(db, v12_sqlCreateConstantHumidity);
                String v12_sqlAddServerTypeConstantHumidity = "ALTER TABLE constantHumidity ADD COLUMN serverType INTEGER NOT NULL default 0";
                addFieldOne(db, v12_sqlAddServerTypeConstantHumidity);

                String v12_sqlCreateSceneTimer = "ALTER TABLE sceneTimer ADD COLUMN server TEXT NOT NULL default ''";
                addFieldOne(db, v12_sqlCreateSceneTimer);
                String v12_sqlAddServerTypeSceneTimer = "ALTER TABLE sceneTimer ADD COLUMN serverType INTEGER NOT NULL default 0";
                addFieldOne(db, v12_sqlAddServerTypeSceneTimer);

                String v12_sqlCreateNightHelper = "ALTER TABLE nightHelper ADD COLUMN server TEXT NOT NULL default ''";
                addFieldOne(db, v12_sqlCreateNightHelper);
                String v12_sqlAddServerTypeNightHelper = "ALTER TABLE nightHelper ADD COLUMN serverType INTEGER NOT NULL default 0";
                addFieldOne(db, v12_sqlAddServerTypeNightHelper);

                String v12_sqlCreateSmartLockMagicHelper = "ALTER TABLE smartLockMagicHelper ADD COLUMN server TEXT NOT NULL default ''";
                addFieldOne(db, v12_sqlCreateSmartLockMagicHelper);
                String v12_sqlAddServerTypeSmartLockMagicHelper = "ALTER TABLE smartLockMagicHelper ADD COLUMN serverType INTEGER NOT NULL default 0";
                addFieldOne(db, v12_sqlAddServerTypeSmartLockMagicHelper);

                String v12_sqlCreatePIRLinkage = "ALTER TABLE PIRLinkage ADD COLUMN server TEXT NOT NULL default ''";
                addFieldOne(db, v12_sqlCreatePIRLinkage);
                String v12_sqlAddServerTypePIRLinkage = "ALTER TABLE PIRLinkage ADD COLUMN serverType INTEGER NOT NULL default 0";
                addFieldOne(db, v12_sqlAddServerTypePIRLinkage);
            // No schema change from 12 to 13; control falls straight into case 13.
            case 12:
            case 13:
                ActionDataHelper.insertActions(db, 13);
            case 14:
                ActionDataHelper.insertActions(db, 14);
            case 15:
                String sqlCreateEnvironmentLinkage = "CREATE TABLE IF NOT EXISTS EnvironmentLinkage (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "configId INTEGER NOT NULL," +
                        "userName TEXT," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "timeZone TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "roomId INTEGER NOT NULL," +
                        "sceneId INTEGER NOT NULL," +
                        "scheme INTEGER NOT NULL," +
                        "logic TEXT NOT NULL," +
                        "logicValue TEXT NOT NULL," +
                        "server TEXT NOT NULL," +
                        "serverType INTEGER NOT NULL," +
                        "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE" +
                        ")";
                // Created in its final shape, with server and serverType, since no later case
                // alters it.
                db.execSQL(sqlCreateEnvironmentLinkage);
            case 16:
                String v17_sqlCreateSmartLockMagicHelper = "ALTER TABLE smartLockMagicHelper ADD COLUMN userIds TEXT NOT NULL default ''";
                // Existing rows get '' in userIds, the same NOT NULL plus default pattern as case
                // 7.
                addFieldOne(db, v17_sqlCreateSmartLockMagicHelper);
            case 17:
                ActionDataHelper.insertActions(db, 17);
            case 18:
                createManagerTables(db);
                // The break sits after the last step only. A new version needs a new case 19
                // placed before it so that version 18 databases fall through into it.
                break;
            // verOld values outside 1–18 change nothing.
            default:
                break;
        }
    }

    /**
     * Runs the given statement as it is. Cases 7, 11 and 16 pass single ADD COLUMN statements, so
     * a column that already exists raises an SQLException instead of being skipped.
     */
    private void addFieldOne(SQLiteDatabase db, String createSql) {
        db.execSQL(createSql);
    }

    /**
     * Adds one trailing column by rebuilding the table: rename tableName to temp, create the new
     * table from createSql, copy every old row with '' appended, then drop temp. createSql must
     * create tableName with the old columns in the same order plus exactly one more at the end.
     * Example: a four-column table needs a five-column createSql, so that SELECT *,'' supplies
     * five values per row.
     */
    private void addFieldOne(SQLiteDatabase db, String tableName, String createSql) {
        String rename_sql = "ALTER TABLE " + tableName + " RENAME TO temp";
        String insert_sql = "INSERT INTO " + tableName + " SELECT *,'' FROM temp";
        String drop_sql = "DROP TABLE temp";
        db.execSQL(rename_sql);
        db.execSQL(createSql);
        db.execSQL(insert_sql);
        db.execSQL(drop_sql);
    }

    /**
     * Same rebuild as the three-argument addFieldOne, but it appends two values, '' then 0.
     * createSql must therefore add exactly two columns after the old ones. Example: a three-column
     * table copied with SELECT *,'',0 yields five values per row, and the name temp must be free
     * when this starts.
     */
    private void addFieldTwo(SQLiteDatabase db, String tableName, String createSql) {
        String rename_sql = "ALTER TABLE " + tableName + " RENAME TO temp";
        String insert_sql = "INSERT INTO " + tableName + " SELECT *,'',0 FROM temp";
        String drop_sql = "DROP TABLE temp";
        db.execSQL(rename_sql);
        db.execSQL(createSql);
        db.execSQL(insert_sql);
        db.execSQL(drop_sql);
    }
}
