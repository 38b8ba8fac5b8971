/*
 * Singleton wrapper around the doorbell DAO that stores, reads and deletes doorbell entries keyed
 * by mac and path. Each query runs synchronously on the calling thread, and text values are quoted
 * after their single quotes are doubled.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.DoorBell;

import java.util.ArrayList;
import java.util.List;

/**
 * Doorbell manager
 */
public class DoorBellManager {
    private static volatile DoorBellManager mInstance;
    private AbstractDao<DoorBell> mDoorBellDao;

    private DoorBellManager() {
        mDoorBellDao = DAOFactory.getDao(DAOFactory.DaoType.DoorbellConfig);
    }

    public static DoorBellManager getInstance() {
        if (mInstance == null) {
            synchronized (DoorBellManager.class) {
                if (mInstance == null) {
                    mInstance = new DoorBellManager();
                }
            }
        }
        return mInstance;
    }

    // Escapes single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Always returns true; the value insertItem returns is not checked.
     */
    public boolean insertDoorBell(DoorBell doorBell) {
        mDoorBellDao.insertItem(doorBell);
        return true;
    }

    /**
     * Returns all entries for one mac; no order is passed to the DAO.
     */
    public List<DoorBell> getDoorBell(String mac) {
        List<String> con = new ArrayList<>();
        con.add("mac='" + escapeSql(mac) + "'");
        return mDoorBellDao.getItemByFeiled(con, "and", null);
    }

    /**
     * Matches both mac and path joined with "and", and returns the first match or null when none
     * exists.
     */
    public DoorBell getDoorBell(String mac, String path) {
        List<String> con = new ArrayList<>();
        con.add("mac='" + escapeSql(mac) + "'");
        con.add("path='" + escapeSql(path) + "'");
        List<DoorBell> doorBellList = mDoorBellDao.getItemByFeiled(con, "and", null);
        return doorBellList != null && doorBellList.size() > 0 ? doorBellList.get(0) : null;
    }


    /**
     * Delete item
     */
    public boolean deleteDoorBellMsg(String mac, String path) {
        // Returns the DAO's own delete result for the mac and path pair.
        List<String> con = new ArrayList<>();
        con.add("mac='" + escapeSql(mac) + "'");
        con.add("path='" + escapeSql(path) + "'");
        return mDoorBellDao.deleteItemByFeiled(con, "and");
    }
}
