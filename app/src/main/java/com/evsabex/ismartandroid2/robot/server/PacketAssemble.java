package com.evsabex.ismartandroid2.robot.server;

import com.ixdelor.ismartandroid2.aidl.Packet;

/**
 * Joins a packet read from a robot's frame with parts sent in later frames. A robot's search
 * reply comes in one frame, so the packet is complete as read.
 */
public class PacketAssemble {

    public Packet assemblePacket(Packet pkt) {
        return pkt;
    }
}
