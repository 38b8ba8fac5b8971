/*
 * Sends request packets over one UDP socket and delivers replies and timeouts to a single
 * listener. sendPacket records each request in waiting under its seq and schedules a timeout. A
 * daemon thread reads datagrams, parses them with LocalProtocol and delivers a reply only if a
 * request with its seq is still waiting. Whichever of reply or timeout removes the waiting entry
 * first wins, so each ordinary request reaches the listener once. A listener must be set first;
 * deliveries without one are dropped.
 */
package com.evsabex.ismartandroid2.controlService;

import com.evsabex.ismartandroid2.robot.server.LocalProtocol;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConfigUtils;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Sends packets by UDP, matches replies by seq and reports a request that got no reply in time
 * with func 0x00.
 */
public class UDPManager {
    private static final String TAG = UDPManager.class.getSimpleName();
    /**
     * Milliseconds before a request counts as unanswered; learning requests get LEARNING_TIMEOUT
     * instead.
     */
    private static final int TIMEOUT = 3000;
    private static final int LEARNING_TIMEOUT = 30000;
    private static volatile UDPManager instance;

    public interface CallBackPacket {
        void callBack(Packet packet);
    }

    private DatagramSocket socket;
    private CallBackPacket listener;
    private boolean debug;
    private final LocalProtocol protocol = new LocalProtocol();
    private final ConcurrentMap<Integer, Packet> waiting = new ConcurrentHashMap<Integer, Packet>();
    /**
     * Holds the seqs of searches that got at least one reply, so their timeout ends them quietly
     * instead of reporting func 0x00.
     */
    private final Set<Integer> answered = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "udp-timeout");
            t.setDaemon(true);
            return t;
        }
    });

    private UDPManager() {
        try {
            try {
                // If the local broadcast port is taken, any free port is used instead.
                socket = new DatagramSocket(GConstant.BROADCAST_LOCAL_PORT);
            } catch (SocketException e) {
                socket = new DatagramSocket();
            }
            socket.setBroadcast(true);
        } catch (SocketException e) {
            GLog.e(TAG, "no socket: " + e);
            return;
        }
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "udp-receive");
        receiver.setDaemon(true);
        receiver.start();
    }

    public static UDPManager getInstance() {
        if (instance == null) {
            synchronized (UDPManager.class) {
                if (instance == null) {
                    instance = new UDPManager();
                }
            }
        }
        return instance;
    }

    public void setListener(CallBackPacket l) {
        listener = l;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * A value above 0xFF is one seq; a value up to 0xFF is a seq head and drops all its packets.
     */
    public void clearSameTypePacket(int seqOrHead) {
        // Dropping an entry means its timer finds nothing to report and any later reply is
        // ignored; 0x0305 removes that one seq, while 0x03 removes 0x0300 to 0x03FF.
        for (Iterator<Integer> it = waiting.keySet().iterator(); it.hasNext(); ) {
            int seq = it.next();
            if (seqOrHead > 0xFF ? seq == seqOrHead : (seq >> 8) == seqOrHead) {
                it.remove();
            }
        }
    }

    public void sendPacket(final Packet pkt) {
        String ip = pkt.getDestIp();
        if (GConstant.BROADCAST_IP.equals(ip)) {
            ip = ConfigUtils.getBroadcastIP();
        }
        final int seq = pkt.getSeq();
        waiting.put(seq, pkt);
        // Clears a mark left by an earlier search with the same seq, which would otherwise silence
        // this request's timeout.
        answered.remove(seq);
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                // remove(seq, pkt) succeeds only for this same packet, so a timer from an older
                // send of the same seq cannot end a newer request.
                if (waiting.remove(seq, pkt) && !answered.remove(seq)) {
                    pkt.setFunc((byte) 0x00);
                    deliver(pkt);
                }
            }
        }, pkt.isLearningState() ? LEARNING_TIMEOUT : TIMEOUT, TimeUnit.MILLISECONDS);
        try {
            byte[] frame = protocol.buildFrame(pkt);
            if (debug) {
                GLog.v(TAG, "send to " + ip + ":" + pkt.getDestPort() + " seq:" + seq);
            }
            socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(ip), pkt.getDestPort()));
        } catch (Exception e) {
            GLog.e(TAG, "send failed: " + e);
            // The failure is reported at once; the timer later finds the entry gone and stays
            // silent.
            if (waiting.remove(seq, pkt)) {
                pkt.setFunc((byte) 0x00);
                deliver(pkt);
            }
        }
    }

    private void receive() {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(dp);
            } catch (Exception e) {
                GLog.e(TAG, "receive stopped: " + e);
                return;
            }
            // The buffer is reused, so only the received length is copied for parsing; a packet
            // the protocol could not build is skipped.
            Packet reply = protocol.buildPacket(Arrays.copyOf(dp.getData(), dp.getLength()));
            if (reply == null) {
                continue;
            }
            reply.setSrc_ip(dp.getAddress().getAddress());
            reply.setSrcPort(dp.getPort());
            // A reply with no waiting request is dropped, whether the request timed out, was
            // cleared or was already answered.
            Packet request = waiting.get(reply.getSeq());
            if (request == null) {
                continue;
            }
            if (request.getFunc() == (byte) 0xFF) {
                // a search stays open for every gateway that answers, except the ignored ones
                String ignore = request.getIgnoreMac();
                String mac = ConvertUtils.boxAddrByteArrayToString(reply.getSrcMac());
                // The ignore list is comma-separated and upper-cased before the comparison, so
                // "aa11,bb22" is matched as AA11 and BB22.
                if (ignore != null && Arrays.asList(ignore.toUpperCase().split(",")).contains(mac)) {
                    continue;
                }
                answered.add(reply.getSeq());
            } else if (!waiting.remove(reply.getSeq(), request)) {
                continue;
            }
            deliver(reply);
        }
    }

    private void deliver(Packet pkt) {
        if (listener != null) {
            listener.callBack(pkt);
        }
    }
}
