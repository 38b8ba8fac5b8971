package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.CountDownLatch;

/**
 * A seq and the latch that its reply releases.
 */
public class LatchSeqUion {
    final int seq;
    final CountDownLatch latch = new CountDownLatch(1);
    volatile JSONObject response;

    LatchSeqUion(int seq) {
        this.seq = seq;
    }
}
