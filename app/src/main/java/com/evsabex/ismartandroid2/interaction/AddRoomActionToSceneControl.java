package com.evsabex.ismartandroid2.interaction;

import android.content.Context;
import android.content.Intent;

import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.util.List;

/**
 * Stores the state of the rooms' devices in a scene.
 */
public class AddRoomActionToSceneControl {
    private final Context mContext;

    public AddRoomActionToSceneControl(Context context) {
        mContext = context;
    }

    /**
     * Adds each device of the rooms to the scene of that name (made when there is none) with its
     * open or close action as isOpen holds it (a screen's state, not stored, so close for a device
     * read from the table); next then opens the scene.
     */
    public void saveAction(List<Room> rooms, String sceneName, boolean next) {
        SceneManager sm = SceneManager.getInstance(mContext);
        Scene scene = null;
        for (Scene s : sm.getScenes()) {
            if (SystemUtil.getStringByName(mContext, s.getName()).equalsIgnoreCase(sceneName)) {
                scene = s;
            }
        }
        if (scene == null) {
            scene = new Scene();
            scene.setName(sceneName);
            scene.setIcon("zq_scene_icon1");
            sm.addScene(scene);
        }
        for (Room room : rooms) {
            for (Device d : room.getDeviceByType(mContext, "ALL")) {
                for (Action a : sm.getActionByDeviceType(d.getDevicetype())) {
                    if (a.getName().equals(d.isOpen ? "open" : "close")) {
                        SceneAction sa = new SceneAction();
                        sa.setActionId(a.getId());
                        sa.setActionName(a.getName());
                        sa.setCmd(a.getCmd());
                        sa.setData(a.getData());
                        sa.setDevId(d.getId());
                        sa.setDevMac(d.getAddr());
                        sa.setDevType(d.getDevicetype());
                        sa.setDevVer(d.getVer());
                        scene.addAction(mContext, sa, null);
                        break;
                    }
                }
            }
        }
        if (next) {
            mContext.startActivity(new Intent(mContext, PerformSceneActivity.class).putExtra("scene", scene));
        }
    }
}
