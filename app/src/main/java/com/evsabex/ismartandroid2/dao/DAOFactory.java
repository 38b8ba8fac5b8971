/*
 * Pairs each table with its model class in DaoType and builds a DAO for it. getDao makes a new
 * anonymous AbstractDao subclass on every call, using ISmartManager's context. The returned type
 * is whatever the caller assigns it to, such as AbstractDao<SmartLockModel> for SmartLock.
 */
package com.evsabex.ismartandroid2.dao;

import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.FaceModel;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.ixdelor.sdk.ISmartManager;

/**
 * DAOs over the tables DbLibHelper creates for the app's managers.
 */
public class DAOFactory {

    public enum DaoType {
        SmartLock("smartLock", SmartLockModel.class),
        SmartLockHistory("smartLockHistory", SmartLockHistory.class),
        SmartLockUserID("smartLockUserIdName", UserIdNameModel.class),
        FaceGroupConfig("face", FaceModel.class),
        DoorbellConfig("doorBell", DoorBell.class),
        SecurityAlarmHistory("securityAlarmHistory", SafetyDeviceAlarmHistoryModel.class);

        private final String table;
        private final Class<?> model;

        DaoType(String table, Class<?> model) {
            this.table = table;
            this.model = model;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getDao(DaoType type) {
        // The cast is unchecked, so a mismatched target type fails only where the DAO is used;
        // each new DAO reads its column list again.
        return (T) new AbstractDao<Object>(ISmartManager.getContext(), type.table, (Class<Object>) type.model) {
        };
    }
}
