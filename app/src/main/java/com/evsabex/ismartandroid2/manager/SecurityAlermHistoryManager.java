/*
 * Keeps one lazily created manager over the security alarm history table, taking its DAO from
 * DAOFactory once in the private constructor. Callers add alarms in batches and read them all back
 * through that one DAO.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;

import java.util.List;

/**
 * The security alarm history; its methods run synchronously on the caller's thread.
 */
public class SecurityAlermHistoryManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * manager.
     */
    private static volatile SecurityAlermHistoryManager mInstance;
    private AbstractDao<SafetyDeviceAlarmHistoryModel> mHistoryDao;

    private SecurityAlermHistoryManager() {
        mHistoryDao = DAOFactory.getDao(DAOFactory.DaoType.SecurityAlarmHistory);
    }

    public static SecurityAlermHistoryManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from building two managers.
        if (mInstance == null) {
            synchronized (SecurityAlermHistoryManager.class) {
                if (mInstance == null) {
                    mInstance = new SecurityAlermHistoryManager();
                }
            }
        }
        return mInstance;
    }

    public void insertAlermHistory(List<SafetyDeviceAlarmHistoryModel> list) {
        // An empty list inserts nothing, and a null list throws NullPointerException. Each model
        // is inserted in list order with no transaction here.
        for (SafetyDeviceAlarmHistoryModel model : list) {
            mHistoryDao.insertItem(model);
        }
    }

    /**
     * Every alarm, newest first.
     */
    public List<SafetyDeviceAlarmHistoryModel> getAlermHistory() {
        return mHistoryDao.query(null, null, "id DESC");
    }
}
