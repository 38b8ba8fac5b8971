package com.evsabex.ismartandroid2.robot.doorbell;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * Makes the LAN search protocol of a robot maker.
 */
public class RobotFactory {
    public static <T extends RobotSearchProtocal> T createRobootProtocal(Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (Exception e) {
            GLog.e("RobotFactory", e.toString());
            return null;
        }
    }
}
