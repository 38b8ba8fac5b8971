/*
 * Discovers robot boxes on the local network by broadcasting a framed Packet over UDP and passing
 * each reply from another host to a listener as a parsed Packet. The constructor opens one
 * datagram socket and starts ReceiverThread; findRobot queues SendUDPTask, which frames the Packet
 * with LocalProtocol and sends it. ReceiverThread hands each datagram to ReceiveFilter on a
 * single-thread executor, which drops those from the local address, parses and assembles the rest,
 * and stamps them with the sender's address. destory closes the socket and stops both executors.
 */
package com.evsabex.ismartandroid2.robot.server;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConfigUtils;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description：发送&接收内网局域网数据
 * <p/>
 */
public class RobotUDPClientServer {
    private DatagramSocket socket = null;
    private ReceiverThread mRecvThread;
    private RobotUdpResultListener listener;
    private volatile boolean isActive = true;  //用来控制线程是否终止
    private ExecutorService mSendService;
    private ExecutorService mRecieveService;
    private static final String TAG = RobotUDPClientServer.class.getSimpleName();

    public RobotUDPClientServer() {
        try {
            // Bound to a system-chosen port; sends and receives share this one socket, so replies
            // to the broadcast return to it.
            socket = new DatagramSocket();
            mSendService = Executors.newSingleThreadExecutor();
            mRecieveService = Executors.newSingleThreadExecutor();
            mRecvThread = new ReceiverThread();
            mRecvThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从网络中查找设备
     */
    public void findRobot(String vendorId) {
        // The Packet is built on the caller's thread; only framing and sending are queued on the
        // send executor.
        Packet pkt = new Packet((byte) 80, (byte) 0, (byte) 0xF6, 100, ConvertUtils.boxAddrStringToByteArray(""), null, null);
        // The broadcast address is read from ConfigUtils on each call, so each search uses the
        // current value.
        pkt.setDestIp(ConfigUtils.getBroadcastIP());
        pkt.setDestPort(GConstant.BORADCAST_ROBOT_BOX_PORT);
        mSendService.execute(new SendUDPTask(pkt));
    }

    /**
     * 结束线程
     */
    public void destory() {
        if (null != socket) {
            // Closing makes a receive blocked in ReceiverThread throw, so the loop can recheck
            // isActive.
            socket.close();
            socket = null;
        }
        isActive = false;
        mSendService.shutdown();
        mRecieveService.shutdown();
    }

    /**
     * 接收线程
     */
    private class ReceiverThread extends Thread {
        @Override
        public void run() {
            while (isActive) {
                // a buffer of its own: the filter reads it later on another thread
                DatagramPacket recvpkt = new DatagramPacket(new byte[1024], 1024);
                try {
                    socket.receive(recvpkt);
                    // Rechecked because destory may clear the field while receive is waiting; the
                    // datagram is then dropped.
                    if (socket != null) {
                        mRecieveService.execute(new ReceiveFilter(recvpkt));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ReceiveFilter:
     * 接收的Udp数据Filter
     * 过滤掉本机发出的UDP包
     */
    private class ReceiveFilter implements Runnable {
        private DatagramPacket mPkt;

        ReceiveFilter(DatagramPacket pkt) {
            mPkt = pkt;
        }

        @Override
        public void run() {
            String srcIP = mPkt.getAddress().getHostAddress();
            // Compared as text; a datagram whose source equals this socket's local address is
            // ignored and never reaches the listener.
            String localIP = socket.getLocalAddress().getHostAddress();
            int srcPort = mPkt.getPort();
            GLog.d(TAG, "receive from " + srcIP + ",local IP " + localIP);
            GLog.d(TAG, "revice from host " + srcIP + "port " + srcPort);
            if (!srcIP.equals(localIP)) {
                // getData is the whole 1024-byte buffer, not cut to the datagram's length, and
                // buildPacket receives all of it.
                byte[] data = mPkt.getData();
                LocalProtocol localProtocol = new LocalProtocol();
                Packet pkt = localProtocol.buildPacket(data);
                PacketAssemble assemble = new PacketAssemble();
                // The raw frame is parsed first, then passed through PacketAssemble, whose result
                // replaces pkt.
                pkt = assemble.assemblePacket(pkt);
                GLog.d(TAG, "revice from host " + pkt.getSrcIPString() + "port " + ProtocolUtil.byteArrayToHexString2(pkt.getSrcMac()));
                // The datagram's sender address is turned into bytes, then an int, then bytes
                // again and written as the packet's source IP, so the listener gets the address
                // the reply arrived from.
                int ip = ProtocolUtil.byteToInt2(ProtocolUtil.ipToBytes(srcIP));

                pkt.setSrc_ip(ConvertUtils.intToBytes2(ip));
                GLog.i(TAG, "sn:" + new String(pkt.getData()));
                if (null != listener) {
                    // Runs on the receive executor's thread, one packet at a time in arrival
                    // order.
                    listener.robotUdpResult(pkt);
                }
            }
        }
    }


    /**
     * RobotUDPClientServer的数据接收监听接口
     */
    public interface RobotUdpResultListener {
        /**
         * @param pkt 接收到的数据包
         */
        void robotUdpResult(Packet pkt);

    }


    public void setRobotUdpResultListener(RobotUdpResultListener listener) {
        this.listener = listener;
    }


    /**
     * 发送线程
     */
    private class SendUDPTask implements Runnable {

        private Packet packet;

        public SendUDPTask(Packet packet) {
            this.packet = packet;
        }

        @Override
        public void run() {
            try {
                GLog.d(TAG, "send");
                LocalProtocol localProtocol = new LocalProtocol();
                // LocalProtocol turns the Packet into the bytes sent on the wire; the whole frame
                // goes out as one datagram.
                byte[] mData = localProtocol.buildFrame(packet);
                GLog.i(TAG, "target ip" + packet.getDestIp() + ",port:" + packet.getDestPort());
                GLog.i(TAG, "ProtocolUtil pkg data:" + ProtocolUtil.byteArrayToHexString2(mData));
                DatagramPacket dp = new DatagramPacket(mData, mData.length, InetAddress.getByName(packet.getDestIp()), packet.getDestPort());
                // Any failure, including an unresolvable destination, is only printed; no callback
                // reports it.
                socket.send(dp);
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
