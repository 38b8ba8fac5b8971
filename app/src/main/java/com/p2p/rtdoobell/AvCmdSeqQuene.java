/*
 * Holds one AvCmdSeq per registered command listener and hands out rising seq numbers. A sender
 * finds its AvCmdSeq by seq, replies are matched by command code through getAvCmdSeqList, and
 * removeTimeOutCmd or removeErrorCmd drain the waiting commands, calling ppcsCmdCallBcakFail once
 * for each.
 */
package com.p2p.rtdoobell;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The command listeners, each with its seq and the commands it waits for. A command with no reply
 * after TIMEOUT fails with -3.
 */
public class AvCmdSeqQuene {
    public static final long TIMEOUT = 10000;
    private final List<AvCmdSeq> seqs = new CopyOnWriteArrayList<AvCmdSeq>();
    private int lastSeq;

    /**
     * synchronized so the duplicate check and ++lastSeq act as one step; the first listener gets
     * 1, and registering it again returns 1 instead of adding a second entry.
     */
    public synchronized int regPPCSCmdListener(PPCSCmdListener listener) {
        for (AvCmdSeq s : seqs) {
            if (s.getListener() == listener) {
                return s.getSeq();
            }
        }
        seqs.add(new AvCmdSeq(++lastSeq, listener));
        return lastSeq;
    }

    /**
     * Copy-on-write allows removal inside the loop, and every entry of that listener goes.
     */
    public void unregPPCSCmdListener(PPCSCmdListener listener) {
        for (AvCmdSeq s : seqs) {
            if (s.getListener() == listener) {
                seqs.remove(s);
            }
        }
    }

    public List<AvCmdSeq> getAvCmdSeqAllList() {
        return seqs;
    }

    public AvCmdSeq getAvCmdSeq(int seq) {
        for (AvCmdSeq s : seqs) {
            if (s.getSeq() == seq) {
                return s;
            }
        }
        return null;
    }

    /** The listeners waiting for a command of that code. */
    public List<AvCmdSeq> getAvCmdSeqList(short cmdCode) {
        List<AvCmdSeq> out = new ArrayList<AvCmdSeq>();
        for (AvCmdSeq s : seqs) {
            if (s.hasCMD(cmdCode)) {
                out.add(s);
            }
        }
        return out;
    }

    public void removeErrorCmd(int errorRet) {
        // With Long.MAX_VALUE as the cutoff, every waiting command counts as sent before it, so
        // all of them fail with errorRet.
        fail(Long.MAX_VALUE, errorRet);
    }

    public void removeTimeOutCmd() {
        // At a current time of 25000 ms the cutoff is 15000: a command sent at 14000 fails with
        // -3, while one sent at 16000 keeps waiting.
        fail(System.currentTimeMillis() - TIMEOUT, -3);
    }

    private void fail(long sentBefore, int errorRet) {
        // Listeners are called on the caller's thread, after removeSentBefore has released the
        // AvCmdSeq's lock.
        for (AvCmdSeq s : seqs) {
            for (short code : s.removeSentBefore(sentBefore)) {
                s.getListener().ppcsCmdCallBcakFail(code, errorRet);
            }
        }
    }
}
