package com.evsabex.ismartandroid2.robot.server;

import com.ixdelor.ismartandroid2.aidl.Packet;

/**
 * Completes a packet read from a robot's frame: its source is the robot it came from.
 */
public class PacketAssemble {

    public Packet assemblePacket(Packet pkt) {
        if (pkt.getSrcMac() == null) {
            pkt.setSrcMac(pkt.getDeviceMac());
        }
        return pkt;
    }
}
