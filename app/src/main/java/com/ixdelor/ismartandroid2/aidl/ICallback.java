package com.ixdelor.ismartandroid2.aidl;

/**
 * Receives the reply to one sequence number; func 0x00 means the request failed.
 */
public interface ICallback {
    void callback(Packet packet);
}
