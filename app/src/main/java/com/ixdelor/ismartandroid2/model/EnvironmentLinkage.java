package com.ixdelor.ismartandroid2.model;

/**
 * A row of the EnvironmentLinkage table: within startTime-endTime, when the measured scheme meets
 * logic/logicValue, the scene runs.
 */
public class EnvironmentLinkage {
    private String startTime;
    private String endTime;
    private int sceneId;
    private int scheme;
    private String logic;
    private String logicValue;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getScheme() {
        return scheme;
    }

    public String getLogic() {
        return logic;
    }

    public String getLogicValue() {
        return logicValue;
    }
}
