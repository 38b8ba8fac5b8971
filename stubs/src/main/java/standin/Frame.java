package standin;

import java.nio.ByteBuffer;

/**
 * The app's LAN frame, as its LocalProtocol writes it: 0xA5, flags (bit0 remote), type, version,
 * func, seq (2), device MAC (8), source MAC (8), data length (2), data, control length (1), control.
 */
class Frame {
    byte flags;
    byte type;
    byte version;
    byte func;
    short seq;
    byte[] deviceMac = new byte[8];
    byte[] srcMac = new byte[8];
    byte[] data;

    static Frame parse(byte[] frame) {
        try {
            ByteBuffer b = ByteBuffer.wrap(frame);
            if (b.get() != (byte) 0xA5) {
                return null;
            }
            Frame f = new Frame();
            f.flags = b.get();
            f.type = b.get();
            f.version = b.get();
            f.func = b.get();
            f.seq = b.getShort();
            b.get(f.deviceMac).get(f.srcMac);
            f.data = new byte[b.getShort() & 0xFFFF];
            b.get(f.data);
            return f;
        } catch (RuntimeException e) {
            return null;
        }
    }

    byte[] reply(byte type, byte version, String src, String dest, byte[] data) {
        return reply(type, version, src, dest, data, func);
    }

    byte[] reply(byte type, byte version, String src, String dest, byte[] data, byte func) {
        ByteBuffer b = ByteBuffer.allocate(26 + data.length);
        b.put((byte) 0xA5).put((byte) (flags & 1)).put(type).put(version).put(func).putShort(seq);
        // The reply always carries a control length of 0 and no control bytes, and parse reads no
        // control part at all.
        b.put(mac(dest)).put(mac(src)).putShort((short) data.length).put(data).put((byte) 0);
        return b.array();
    }

    static String hex(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte x : mac) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    static byte[] mac(String hex) {
        byte[] out = new byte[8];
        for (int i = 0; i < 8 && 2 * i + 2 <= hex.length(); i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
