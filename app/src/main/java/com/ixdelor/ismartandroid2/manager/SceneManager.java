package com.ixdelor.ismartandroid2.manager;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.sdk.db.SceneDataHelper;

import java.util.List;

/**
 * Scenes, their actions and the action catalogue, kept in DbLibHelper's database.
 */
public class SceneManager {
    private static volatile SceneManager mInstance;
    private final AbstractDao<Scene> mSceneDao;
    private final AbstractDao<Action> mActionDao;
    private final AbstractDao<SceneAction> mSceneActionDao;

    private SceneManager(Context ctx) {
        mSceneDao = new AbstractDao<Scene>(ctx, "scene", Scene.class) {
        };
        mActionDao = new AbstractDao<Action>(ctx, "action", Action.class) {
        };
        mSceneActionDao = new AbstractDao<SceneAction>(ctx, "sceneAction", SceneAction.class) {
        };
    }

    public static SceneManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (SceneManager.class) {
                if (mInstance == null) {
                    mInstance = new SceneManager(ctx.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * A new list each call.
     */
    public List<Scene> getScenes() {
        return mSceneDao.query(null, null, "orders, id");
    }

    /**
     * The catalogue's actions for a device type, in catalogue order; a new list of new objects.
     */
    public List<Action> getActionByDeviceType(int deviceType) {
        return mActionDao.query("deviceType=?", new String[]{"" + deviceType}, "orders, id");
    }

    /**
     * The scene's actions in their order; a new list each call.
     */
    public List<SceneAction> getSceneActions(int sceneId) {
        return mSceneActionDao.query("sceneId=?", new String[]{"" + sceneId}, "orders, id");
    }

    /**
     * Stores a new scene as the last one; its id is set, or it stays 0 when the name is taken.
     */
    public void addScene(Scene scene) {
        scene.setOrders(mSceneDao.nextOrders(null));
        scene.setId(Math.max(mSceneDao.insertItem(scene), 0));
    }

    public void addSceneAction(SceneAction action, DataModifyHandler<SceneAction> handler) {
        Exception error = null;
        try {
            action.setOrders(mSceneActionDao.nextOrders("sceneId=?", "" + action.getSceneId()));
            action.setId(mSceneActionDao.insertItem(action));
        } catch (SQLException e) {
            error = e;
        }
        if (handler != null) {
            handler.onResult(action, error);
        }
    }

    /**
     * Back to the factory scenes; their actions and timers go with the old ones.
     */
    public void reInitData() {
        SQLiteDatabase db = mSceneDao.getDb();
        db.beginTransaction();
        try {
            db.delete("scene", null, null);
            SceneDataHelper.insertData(db, db.getVersion());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
