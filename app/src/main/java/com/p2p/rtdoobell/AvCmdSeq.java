package com.p2p.rtdoobell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The commands one listener has sent and waits for: code and send time of each.
 */
public class AvCmdSeq {
    private final int seq;
    private final PPCSCmdListener listener;
    private final List<long[]> cmds = new ArrayList<long[]>();

    public AvCmdSeq(int seq, PPCSCmdListener listener) {
        this.seq = seq;
        this.listener = listener;
    }

    public int getSeq() {
        return seq;
    }

    public PPCSCmdListener getListener() {
        return listener;
    }

    public synchronized void addCMD(short cmdCode, byte[] data, long sendTime) {
        cmds.add(new long[]{cmdCode, sendTime});
    }

    /** Drops the oldest waiting command of that code. */
    public synchronized void removeCMD(short cmdCode) {
        for (Iterator<long[]> it = cmds.iterator(); it.hasNext(); ) {
            if (it.next()[0] == cmdCode) {
                it.remove();
                return;
            }
        }
    }

    public synchronized boolean hasCMD(short cmdCode) {
        for (long[] c : cmds) {
            if (c[0] == cmdCode) {
                return true;
            }
        }
        return false;
    }

    /** Drops the commands sent before the time and returns their codes. */
    synchronized List<Short> removeSentBefore(long time) {
        List<Short> out = new ArrayList<Short>();
        for (Iterator<long[]> it = cmds.iterator(); it.hasNext(); ) {
            long[] c = it.next();
            if (c[1] < time) {
                out.add((short) c[0]);
                it.remove();
            }
        }
        return out;
    }
}
