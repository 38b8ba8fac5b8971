package com.p2p.rtdoobell;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The command channel's frame: a 16-byte header (int syncCode, short cmdCode, short 0, int body
 * length, int 0; little-endian) and the body.
 */
public class AnalysisCmdStreamPacket {
    public static final int HEAD_SIZE = 16;

    /** The frame of a packet. */
    public static byte[] unpackPacket(AVIOCmdPacket packet) {
        byte[] body = packet.getCmdData() == null ? new byte[0] : packet.getCmdData();
        return ByteBuffer.allocate(HEAD_SIZE + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(packet.getSyncCode()).putShort(packet.getCmdCode()).putShort((short) 0)
                .putInt(body.length).putInt(0).put(body).array();
    }

    /** The packet of a header, its body still to read; null when it is no header. */
    public static AVIOCmdPacket assemblePacket(byte[] head) {
        if (head == null || head.length < HEAD_SIZE) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        int syncCode = b.getInt();
        short cmdCode = b.getShort();
        b.getShort();
        int length = b.getInt();
        if (length < 0) {
            return null;
        }
        AVIOCmdPacket packet = new AVIOCmdPacket(syncCode, cmdCode, null);
        packet.setCmdLength(length);
        return packet;
    }
}
