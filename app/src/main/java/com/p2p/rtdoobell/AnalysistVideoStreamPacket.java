package com.p2p.rtdoobell;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The video channels' fragment header, 24 bytes little-endian: int frame type (1 key frame),
 * int size, int fragment (1..n), int n, long time in ms.
 */
public class AnalysistVideoStreamPacket {
    public static final int HEAD_SIZE = 24;

    /** null when it is no header */
    public static AVIOVideoPacket unpackPacket(byte[] head) {
        if (head == null || head.length < HEAD_SIZE) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        AVIOVideoPacket packet = new AVIOVideoPacket(b.getInt(), b.getInt(), b.getInt(), b.getInt());
        boolean valid = packet.getCurPackage() >= 1 && packet.getCurPackage() <= packet.getPackageCnt();
        return valid ? packet : null;
    }
}
