package com.p2p.pppp_api;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.P2PLink;

/**
 * Stand-in for the P2P SDK (PPCS; no SDK here): a session reaches the device by DID through
 * standin.P2PLink (doorbell standin.DoorbellStandIn). Each channel is a byte stream; a write is one
 * link message on that channel, a read waits until the asked bytes are there, the timeout (-3) or
 * the session's end (-12). 0 is success, -1 not initialised, -2 initialised twice, -6 device not
 * online, -11 no such session.
 */
public class PPCS_APIs {
    private static boolean initialized;
    private static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<Integer, Session>();
    private static int next;

    private static class Session implements P2PLink.Handler {
        final String did;
        final long start = System.currentTimeMillis();
        final ByteArrayOutputStream[] in = new ByteArrayOutputStream[8];
        P2PLink link;
        boolean closed;

        Session(String did) {
            this.did = did;
            for (int i = 0; i < in.length; i++) {
                in[i] = new ByteArrayOutputStream();
            }
        }

        @Override
        public synchronized void onMessage(P2PLink l, int channel, byte[] data) {
            in[channel].write(data, 0, data.length);
            notifyAll();
        }

        @Override
        public synchronized void onClosed(P2PLink l) {
            closed = true;
            notifyAll();
        }

        synchronized int read(int channel, byte[] buf, int[] size, int timeoutMs) {
            long end = System.currentTimeMillis() + timeoutMs;
            int want = Math.min(size[0], buf.length);
            size[0] = 0;
            while (in[channel].size() < want) {
                long wait = end - System.currentTimeMillis();
                if (closed || wait <= 0) {
                    return closed ? -12 : -3;
                }
                try {
                    wait(wait);
                } catch (InterruptedException e) {
                    return -3;
                }
            }
            byte[] all = in[channel].toByteArray();
            System.arraycopy(all, 0, buf, 0, want);
            in[channel].reset();
            in[channel].write(all, want, all.length - want);
            size[0] = want;
            return 0;
        }
    }

    /**
     * The version is a fixed value here, unlike the SDK, which reports the version of its own
     * library.
     */
    public static int PPCS_GetAPIVersion() {
        return 0x01000000;
    }

    /**
     * initString is ignored here, unlike the SDK, which reads its server settings from it.
     */
    public static synchronized int PPCS_Initialize(byte[] initString) {
        if (initialized) {
            return -2;
        }
        initialized = true;
        return 0;
    }

    public static synchronized int PPCS_DeInitialize() {
        for (Integer h : SESSIONS.keySet()) {
            PPCS_Close(h);
        }
        initialized = false;
        return 0;
    }

    /**
     * bEnableLanSearch and udpPort are ignored here, and the link alone decides how the device is
     * reached, unlike the SDK, which uses them for LAN search and the local UDP port.
     */
    public static int PPCS_Connect(String did, byte bEnableLanSearch, int udpPort) {
        synchronized (PPCS_APIs.class) {
            if (!initialized) {
                return -1;
            }
        }
        Session s = new Session(did);
        s.link = P2PLink.connect(did, s);
        if (s.link == null) {
            return -6;
        }
        synchronized (PPCS_APIs.class) {
            SESSIONS.put(next, s);
            return next++;
        }
    }

    public static int PPCS_Check(int handle, st_PPCS_Session info) {
        Session s = SESSIONS.get(handle);
        if (s == null) {
            return -11;
        }
        info.skt = handle;
        info.remoteIP = s.link.socket.getInetAddress().getHostAddress();
        info.remotePort = s.link.socket.getPort();
        info.myLocalIP = s.link.socket.getLocalAddress().getHostAddress();
        info.myLocalPort = s.link.socket.getLocalPort();
        info.connectTime = (int) ((System.currentTimeMillis() - s.start) / 1000);
        info.did = s.did;
        return 0;
    }

    public static int PPCS_Close(int handle) {
        Session s = SESSIONS.remove(handle);
        if (s == null) {
            return -11;
        }
        s.link.close();
        s.onClosed(s.link);
        return 0;
    }

    public static int PPCS_Write(int handle, byte channel, byte[] data, int size) {
        Session s = SESSIONS.get(handle);
        if (s == null) {
            return -11;
        }
        byte[] out = new byte[size];
        System.arraycopy(data, 0, out, 0, size);
        return s.link.send(channel, out) ? size : -12;
    }

    public static int PPCS_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
        Session s = SESSIONS.get(handle);
        if (s == null) {
            size[0] = 0;
            return -11;
        }
        return s.read(channel, buf, size, timeoutMs);
    }
}
