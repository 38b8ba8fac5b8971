package com.p2p.rtdoobell;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The audio channels' frame: a 12-byte header (int codec 0 = G.711, int length, int time in ms;
 * little-endian) and the G.711 bytes.
 */
public class AnalysistAudioStreamPacket {
    public static final int HEAD_SIZE = 12;

    /** The frame of the microphone's G.711 bytes; null when there are none. */
    public static byte[] assemblePacket(byte[] g711) {
        if (g711 == null || g711.length == 0) {
            return null;
        }
        return ByteBuffer.allocate(HEAD_SIZE + g711.length).order(ByteOrder.LITTLE_ENDIAN).putInt(0)
                .putInt(g711.length).putInt((int) System.currentTimeMillis()).put(g711).array();
    }

    /** The packet of a header; null when it is no header. */
    public static AVIOAudioPacket unpackPacket(byte[] head) {
        if (head == null || head.length < HEAD_SIZE) {
            return null;
        }
        int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
        return length < 0 ? null : new AVIOAudioPacket(length);
    }
}
