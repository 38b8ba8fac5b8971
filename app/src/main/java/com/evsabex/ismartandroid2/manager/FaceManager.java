/*
 * Singleton access to the face-group DAO for listing, adding, deleting and finding face records.
 * Each call runs synchronously on the caller's thread. Text values go into quoted conditions after
 * their single quotes are doubled.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.FaceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Face manager
 */
public class FaceManager {

    private static volatile FaceManager mInstance;

    /**
     * Set in the field initializer, so the DAO is fetched when the instance is built.
     */
    private AbstractDao<FaceModel> mFaceDao = DAOFactory.getDao(DAOFactory.DaoType.FaceGroupConfig);

    public static FaceManager getInstance() {
        if (mInstance == null) {
            synchronized (FaceManager.class) {
                if (mInstance == null) {
                    mInstance = new FaceManager();
                }
            }
        }
        return mInstance;
    }

    // Escapes single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public List<FaceModel> getAllFace() {
        return mFaceDao.getItemByFeiled(null, null, null);
    }

    /**
     * Filters on groupId; no order is passed to the DAO.
     */
    public List<FaceModel> getAllFace(String groupId) {
        List<String> con = new ArrayList<>();
        con.add("groupId = '" + escapeSql(groupId) + "'");
        return mFaceDao.getItemByFeiled(con, "and", null);
    }

    /**
     * Rows with the same uid are deleted first, so adding a face again replaces its stored row
     * rather than adding a second one; it returns true whatever the insert does.
     */
    public boolean addFace(FaceModel facesBean) {
        deleteFaceById(facesBean.getUid());
        mFaceDao.insertItem(facesBean);
        return true;
    }

    public boolean deleteFaceById(String uid) {
        List<String> con = new ArrayList<>();
        con.add("uid = '" + escapeSql(uid) + "'");
        return mFaceDao.deleteItemByFeiled(con, "and");
    }

    /**
     * Returns the first face whose imagePath matches, or null when none does.
     */
    public FaceModel selectFaceByPath(String path) {
        List<String> con = new ArrayList<>();
        con.add("imagePath = '" + escapeSql(path) + "'");

        List<FaceModel> list = mFaceDao.getItemByFeiled(con, "and", null);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
