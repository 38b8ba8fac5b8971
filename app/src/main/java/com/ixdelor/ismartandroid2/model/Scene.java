package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManager;

import java.io.Serializable;

/**
 * A row of the scene table. Names starting with ixdelor_ are string resource keys.
 */
public class Scene implements Serializable {
    private int id;
    private String name;
    private String icon;
    private int orders;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    /**
     * Stores the action as the last one of this scene.
     */
    public void addAction(Context ctx, SceneAction action, DataModifyHandler<SceneAction> handler) {
        action.setSceneId(id);
        SceneManager.getInstance(ctx).addSceneAction(action, handler);
    }
}
