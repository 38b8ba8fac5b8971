package com.p2p.rtdoobell;

/**
 * Gets the messages the doorbell sends of itself (syncCode other than 1).
 */
public interface PPCSPushListener {
    void pushMsg(AVIOCmdPacket packet);
}
