package com.p2p.rtdoobell;

/**
 * A task whose loop runs while isRunning; stop() ends it.
 */
public abstract class BaseRunnable implements Runnable {
    protected volatile boolean isRunning = true;

    public boolean isRunning() {
        return isRunning;
    }

    public void stop() {
        isRunning = false;
    }
}
