/*
 * Stores and reads smart lock records, lock history entries and lock user id-name entries through
 * three DAOs, behind a lazily created singleton. The private constructor obtains the three DAOs
 * once. Every operation except getSmartLockInfoSyn is wrapped in a Runnable and queued on a
 * single-thread executor. That work runs off the caller's thread, one task at a time in submission
 * order, and results reach the DataModifyHandler on that worker thread. Queries are built as lists
 * of SQL condition strings: numeric ids are concatenated directly, and text values are quoted
 * after escapeSql doubles their single quotes.
 */
package com.evsabex.ismartandroid2.manager;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.service.DaoInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceManager {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile DeviceManager mInstance;

    private DaoInterface<SmartLockModel> mSmartLockDao;
    private DaoInterface<SmartLockHistory> mSmartLockHistoryDao;
    private DaoInterface<UserIdNameModel> mSmartLockUserIdNameModeDao;


    /**
     * A fixed pool of one thread means tasks never overlap, so an update queued after an insert
     * runs after that insert has stored its id.
     */
    private ExecutorService mPool;

    private DeviceManager() {
        mSmartLockDao = DAOFactory.getDao(DAOFactory.DaoType.SmartLock);
        mSmartLockHistoryDao = DAOFactory.getDao(DAOFactory.DaoType.SmartLockHistory);
        mSmartLockUserIdNameModeDao = DAOFactory.getDao(DAOFactory.DaoType.SmartLockUserID);
        mPool = Executors.newFixedThreadPool(1);
    }

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * building one.
     */
    public static final DeviceManager getInstance() {
        if (mInstance == null) {
            synchronized (DeviceManager.class) {
                if (mInstance == null) {
                    mInstance = new DeviceManager();
                }
            }
        }
        return mInstance;
    }

    // Escapes single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: it's becomes it''s, which SQL reads back as one quote inside '...'; a null
        // value passes through, and string concatenation then puts the text null between the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * A null handler returns at once without querying, since nothing could receive the result;
     * otherwise the DAO is called with no conditions and no order.
     */
    public void getSmartLockInfoList(final DataModifyHandler<List<SmartLockModel>> handler) {
        if (handler == null)
            return;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<SmartLockModel> list = mSmartLockDao.getItemByFeiled(null, null, null);
                handler.onResult(list, null);
            }
        });

    }


    /**
     * Looks up by deviceId and hands the first match to the handler, or null when the list is
     * empty; e.g. deviceId 7 gives the condition deviceId=7.
     */
    public void getSmartLockInfo(final int deviceId, final DataModifyHandler<SmartLockModel> handler) {
        if (handler == null)
            return;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> con = new ArrayList<>();
                con.add("deviceId=" + deviceId);
                List<SmartLockModel> list = mSmartLockDao.getItemByFeiled(con, null, null);
                SmartLockModel slm = null;
                if (list.size() > 0) {
                    slm = list.get(0);
                }
                handler.onResult(slm, null);
            }
        });

    }

    /**
     * Same lookup as getSmartLockInfo, but it runs on the caller's thread and returns directly, so
     * it blocks on the database and is not ordered with writes queued on the executor.
     */
    @Deprecated
    public SmartLockModel getSmartLockInfoSyn(final int deviceId) {
        List<String> con = new ArrayList<>();
        con.add("deviceId=" + deviceId);
        List<SmartLockModel> list = mSmartLockDao.getItemByFeiled(con, null, null);
        SmartLockModel slm = null;
        if (list.size() > 0) {
            slm = list.get(0);
        }
        return slm;
    }

    /**
     * A null model is ignored without a callback. The id returned by insertItem is written back
     * into the same object before the optional handler gets it, so later update or delete calls on
     * that object target the new row.
     */
    public void addSmartLockInfo(final SmartLockModel slm, final DataModifyHandler<SmartLockModel> handler) {
        if (slm == null)
            return;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                slm.setId(mSmartLockDao.insertItem(slm));
                if (handler != null)
                    handler.onResult(slm, null);
            }
        });
    }

    /**
     * Updates the row whose id equals slm.getId(), so the model should already carry the id set by
     * addSmartLockInfo; the handler, if any, receives the same object.
     */
    public void updateSmartLockInfo(final SmartLockModel slm, final DataModifyHandler<SmartLockModel> handler) {
        if (slm == null)
            return;
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                List<String> con = new ArrayList<>();
                con.add("id=" + slm.getId());
                mSmartLockDao.updateItemByFeiled(slm, con, null);
                if (handler != null)
                    handler.onResult(slm, null);
            }
        });
    }

    /**
     * Deletes by id only, ignoring the other fields of slm, and hands the object back after the
     * delete.
     */
    public void deleteSmartLockInfo(final SmartLockModel slm, final DataModifyHandler<SmartLockModel> handler) {
        if (slm == null)
            return;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> con = new ArrayList<>();
                con.add("id=" + slm.getId());
                mSmartLockDao.deleteItemByFeiled(con, null);
                if (handler != null)
                    handler.onResult(slm, null);
            }
        });
    }

    /**
     * Like addSmartLockInfo: the inserted row's id is stored on slh before the optional callback.
     */
    public void addSmartLockHistory(final SmartLockHistory slh, final DataModifyHandler<SmartLockHistory> handler) {
        if (slh == null)
            return;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                slh.setId(mSmartLockHistoryDao.insertItem(slh));
                if (handler != null)
                    handler.onResult(slh, null);
            }
        });
    }

    /**
     * Orders by id DESC, so the highest id comes first.
     */
    public void getSmartLockHistory(final DataModifyHandler<List<SmartLockHistory>> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<SmartLockHistory> list = mSmartLockHistoryDao.getItemByFeiled(null, null, "id DESC");
                handler.onResult(list, null);
            }
        });
    }

    /**
     * Queues an update matched on slh.getId(); no handler is notified when it finishes.
     */
    public void updateSmartLockHistory(final SmartLockHistory slh) {
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                List<String> con = new ArrayList<>();
                con.add("id=" + slh.getId());
                mSmartLockHistoryDao.updateItemByFeiled(slh, con, null);
            }
        });
    }

    /**
     * Returns every user entry ordered by lockUserId ascending; with a null handler the query
     * still runs but its result is dropped.
     */
    public void getAllSmartLockUserID(final DataModifyHandler<List<UserIdNameModel>> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<UserIdNameModel> list = mSmartLockUserIdNameModeDao.getItemByFeiled(null, null, "lockUserId ASC");
                if (handler != null) handler.onResult(list, null);
            }
        });
    }

    /**
     * Restricts the list to one lock address, quoted after escaping.
     */
    public void getAllSmartLockUserIDByDeviceAddr(final String deviceAddr, final DataModifyHandler<List<UserIdNameModel>> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> con = new ArrayList<>();
                con.add("deviceAddr = '" + escapeSql(deviceAddr) + "'");
                List<UserIdNameModel> list = mSmartLockUserIdNameModeDao.getItemByFeiled(con, null, "lockUserId ASC");
                if (handler != null) handler.onResult(list, null);
            }
        });
    }

    /**
     * The two conditions are added with a separate " and " element between them, and null is
     * passed as the second argument, unlike the DoorBell and Face DAO calls that pass "and" there.
     * Only the first match is delivered; an empty or null result gives the handler null.
     */
    public void querySmartLockUserIdName(final String deviceAddr, final String userName, final DataModifyHandler<UserIdNameModel> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> con = new ArrayList<>();
                con.add("deviceAddr = '" + escapeSql(deviceAddr) + "'");
                con.add(" and ");
                con.add("userName = '" + escapeSql(userName) + "'");
                List<UserIdNameModel> models = mSmartLockUserIdNameModeDao.getItemByFeiled(con, null, null);
                if (handler != null) {
                    if (models != null && models.size() > 0) {
                        handler.onResult(models.get(0), null);
                    } else {
                        handler.onResult(null, null);
                    }
                }
            }
        });
    }

    /**
     * Same shape as querySmartLockUserIdName, but it matches lockUserId as a quoted string.
     */
    public void getSmartLockUserIDByUserId(final String deviceAddr, final String lockUserId, final DataModifyHandler<UserIdNameModel> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> con = new ArrayList<>();
                con.add("deviceAddr = '" + escapeSql(deviceAddr) + "'");
                con.add(" and ");
                con.add("lockUserId = '" + escapeSql(lockUserId) + "'");
                List<UserIdNameModel> models = mSmartLockUserIdNameModeDao.getItemByFeiled(con, null, null);
                if (handler != null) {
                    if (models != null && models.size() > 0) {
                        handler.onResult(models.get(0), null);
                    } else {
                        handler.onResult(null, null);
                    }
                }
            }
        });
    }

    /**
     * An id of zero or below means the model is not stored yet, so it is inserted and the returned
     * id is kept; otherwise the row with that id is updated. E.g. a new model with id 0 is
     * inserted, and a second call with the same object then updates it.
     */
    public void addOrUpdateSmartLockUserIdName(final UserIdNameModel model, final DataModifyHandler<UserIdNameModel> handler) {
        if (model == null)
            return;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                if (model.getId() <= 0) {
                    model.setId(mSmartLockUserIdNameModeDao.insertItem(model));
                } else {
                    List<String> con = new ArrayList<>();
                    con.add("id=" + model.getId());
                    mSmartLockUserIdNameModeDao.updateItemByFeiled(model, con, null);
                }
                if (handler != null)
                    handler.onResult(model, null);
            }
        });
    }

    /**
     * Deletes by id; a model that was never inserted still produces the condition id=0.
     */
    public void deleteSmartLockUserIdName(final UserIdNameModel model, final DataModifyHandler<UserIdNameModel> handler) {
        if (model == null)
            return;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> con = new ArrayList<>();
                con.add("id=" + model.getId());
                mSmartLockUserIdNameModeDao.deleteItemByFeiled(con, null);
                if (handler != null)
                    handler.onResult(model, null);
            }
        });
    }
}
