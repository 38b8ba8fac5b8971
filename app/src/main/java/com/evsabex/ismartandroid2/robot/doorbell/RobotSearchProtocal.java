package com.evsabex.ismartandroid2.robot.doorbell;

import java.util.concurrent.ExecutorService;

/**
 * A robot maker's LAN search: it sends on mSendService and handles replies on mRecieveService.
 */
public abstract class RobotSearchProtocal {
    protected ExecutorService mSendService;
    protected ExecutorService mRecieveService;

    public abstract void searchRoboot();
}
