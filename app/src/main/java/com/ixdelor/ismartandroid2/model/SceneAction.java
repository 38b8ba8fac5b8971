/*
 * Plain serializable holder for one scene step. It records the owning scene, the target device
 * (id, address, type and version), the command with its data, and the step's place among the
 * scene's actions.
 */
package com.ixdelor.ismartandroid2.model;

import java.io.Serializable;

/**
 * One device action of a scene (table sceneAction).
 */
public class SceneAction implements Serializable {
    /**
     * Row id of this action. It is distinct from actionId, which the class stores alongside
     * actionName.
     */
    private int id;
    /**
     * Scene.addAction sets this from the owning scene's id before the action is stored.
     */
    private int sceneId;
    private int actionId;
    private String actionName;
    private int cmd;
    private int devId;
    private String devMac;
    private int devType;
    private int devVer;
    /**
     * Kept as a string. This class neither parses nor checks it.
     */
    private String data;
    /**
     * Position of the step within its scene. Nothing in this class assigns it apart from the
     * setter.
     */
    private int orders;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevVer() {
        return devVer;
    }

    public void setDevVer(int devVer) {
        this.devVer = devVer;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
