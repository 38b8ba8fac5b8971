/*
 * Keeps a map from seq to ICallback and builds the seqs. getSeqHead hands out a head per request
 * group, getSeq numbers requests within it, and callback looks up a reply's seq and calls its
 * ICallback. Replies whose seq has no registered callback are dropped.
 */
package com.evsabex.ismartandroid2.controlService;

import com.ixdelor.ismartandroid2.aidl.ICallback;
import com.ixdelor.ismartandroid2.aidl.Packet;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out sequence numbers (head in bits 8..15, counter in the low byte) and routes each reply
 * to the callback registered for its seq.
 */
public class CallbackManager {
    private static volatile CallbackManager instance;
    private final Map<Integer, ICallback> callbacks = new ConcurrentHashMap<Integer, ICallback>();
    private final int[] counters = new int[256];
    private int head;

    public static CallbackManager getInstance() {
        if (instance == null) {
            synchronized (CallbackManager.class) {
                if (instance == null) {
                    instance = new CallbackManager();
                }
            }
        }
        return instance;
    }

    public void registerCallback(int seq, ICallback cb) {
        callbacks.put(seq, cb);
    }

    public void unregisterCallback(int seq) {
        callbacks.remove(seq);
    }

    /**
     * seq >> 8 is the head because seqs fit in 16 bits; head 3 removes 0x0300 to 0x03FF.
     */
    public void deleteCallbackBySeqH(int seqH) {
        for (Iterator<Integer> it = callbacks.keySet().iterator(); it.hasNext(); ) {
            if ((it.next() >> 8) == seqH) {
                it.remove();
            }
        }
    }

    /**
     * Heads cycle through 1..255; 0 stays free as "no head yet".
     */
    public synchronized byte getSeqHead() {
        // 255 % 255 + 1 = 1, so after 255 the head returns to 1.
        head = head % 255 + 1;
        return (byte) head;
    }

    public synchronized int getSeq(byte seqH) {
        int h = seqH & 0xFF;
        // & 0xFF maps negative bytes back to heads 128 to 255. Each head keeps its own counter,
        // wrapping from 255 to 0; head 3 with counter 0 gives (3 << 8) | 1 = 769.
        counters[h] = (counters[h] + 1) & 0xFF;
        return (h << 8) | counters[h];
    }

    public void callback(Packet pkt) {
        ICallback cb = callbacks.get(pkt.getSeq());
        if (cb != null) {
            cb.callback(pkt);
        }
    }
}
