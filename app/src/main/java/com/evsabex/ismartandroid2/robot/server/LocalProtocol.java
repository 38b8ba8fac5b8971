/*
 * Converts a Packet to and from the LAN frame described in the class comment. The 2-byte fields
 * use ByteBuffer's default big-endian order. buildPacket reads the fields in the same order
 * buildFrame writes them, so a change to the layout must be made in both.
 */
package com.evsabex.ismartandroid2.robot.server;

import com.ixdelor.ismartandroid2.aidl.Packet;

import java.nio.ByteBuffer;

/**
 * The LAN frame: 0xA5, flags (bit0 remote, bit1 learning), type, version, func, seq (2 bytes),
 * device MAC (8), source MAC (8), data length (2), data, control length (1), control.
 */
public class LocalProtocol {
    private static final byte HEAD = (byte) 0xA5;

    public byte[] buildFrame(Packet pkt) {
        byte[] data = pkt.getData() == null ? new byte[0] : pkt.getData();
        byte[] ctrl = pkt.getControlFunc() == null ? new byte[0] : pkt.getControlFunc();
        // There are 26 fixed bytes: head 1, flags 1, type, version and func 3, seq 2, the two MACs
        // 16, data length 2 and control length 1. For example, 4 data bytes and no control give a
        // 30-byte frame.
        ByteBuffer b = ByteBuffer.allocate(26 + data.length + ctrl.length);
        b.put(HEAD).put((byte) ((pkt.isRomete() ? 1 : 0) | (pkt.isLearningState() ? 2 : 0)));
        // Only the low 16 bits of seq are kept.
        b.put(pkt.getDeviceType()).put(pkt.getDeviceVersion()).put(pkt.getFunc()).putShort((short) pkt.getSeq());
        b.put(mac(pkt.getDeviceMac())).put(mac(pkt.getSrcMac()));
        b.putShort((short) data.length).put(data).put((byte) ctrl.length).put(ctrl);
        return b.array();
    }

    /**
     * @return null when the bytes are no frame
     */
    public Packet buildPacket(byte[] frame) {
        try {
            ByteBuffer b = ByteBuffer.wrap(frame);
            if (b.get() != HEAD) {
                return null;
            }
            byte flags = b.get();
            byte type = b.get(), ver = b.get(), func = b.get();
            // The mask gives the unsigned value, so bytes FF FF read as 65535, not -1.
            int seq = b.getShort() & 0xFFFF;
            byte[] deviceMac = new byte[8], srcMac = new byte[8];
            b.get(deviceMac).get(srcMac);
            byte[] data = new byte[b.getShort() & 0xFFFF];
            b.get(data);
            byte[] ctrl = new byte[b.get() & 0xFF];
            b.get(ctrl);
            Packet pkt = new Packet(type, ver, func, seq, deviceMac, data, ctrl);
            pkt.setRemote((flags & 1) != 0);
            pkt.setIsLearningState((flags & 2) != 0);
            pkt.setSrcMac(srcMac);
            return pkt;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A shorter MAC is padded with zeros and a longer one is cut to 8 bytes; null gives 8 zero
     * bytes.
     */
    private static byte[] mac(byte[] mac) {
        byte[] out = new byte[8];
        if (mac != null) {
            System.arraycopy(mac, 0, out, 0, Math.min(8, mac.length));
        }
        return out;
    }
}
