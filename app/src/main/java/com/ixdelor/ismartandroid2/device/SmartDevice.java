package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.SmartAirSwitchStatus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A switch with a main switch and branches: func 0x01 closes and 0x02 opens the branches of a
 * mask (0 = the main switch); every reply carries the status.
 */
public class SmartDevice extends AbstarctDevice<SmartAirSwitchStatus> {
    private static final int POLL_PERIOD = 5000;
    private Timer timer;

    public SmartDevice(int deviceType, int ver, String mac, String gwMac) {
        super(deviceType, ver, mac, gwMac);
    }

    public void turnOn(int mask) {
        sendCMD(false, (byte) 0x01, netService.getSeq(seqH), new byte[]{(byte) mask}, null);
    }

    public void turnOff(int mask) {
        sendCMD(false, (byte) 0x02, netService.getSeq(seqH), new byte[]{(byte) mask}, null);
    }

    public void startStatus() {
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    queryStatus();
                }
            }, 0, POLL_PERIOD);
        }
    }

    public void stopStatus() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
