/*
 * Broadcasts a JSON search request for robots over UDP and passes each text reply to a listener.
 * The constructor opens one datagram socket on a system-chosen port and starts ReceiveThread,
 * which blocks on that socket and hands each datagram to a single-thread receive executor.
 * searchRoboot queues SendTask on a single-thread send executor, so sends and listener callbacks
 * each run in order, off the caller's thread. The socket and the isActive flag are shared by these
 * threads, and destory ends them.
 */
package com.evsabex.ismartandroid2.robot.doorbell;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.ConfigUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;

public class RobotlanguangProtocal extends RobotSearchProtocal {

    private static final int PORT = 18666;
    /**
     * Static, so the broadcast address is read once when the class is loaded; a later change in
     * what ConfigUtils returns is not seen by SendTask.
     */
    private static final String TARGET_ADDRESS = ConfigUtils.getBroadcastIP();
    private DatagramSocket mSocket;
    private ReceiveThread mReceiveThread;
    private RobotUdpResultListener listener;
    /**
     * Volatile so the receive thread sees the false written by destory and leaves its loop.
     */
    private volatile boolean isActive = true;


    public RobotlanguangProtocal() {
        try {
            // No port is given, so the system picks a free local port; the broadcast goes out from
            // that port and replies come back to it.
            mSocket = new DatagramSocket();
            GLog.i("" + mSocket.getPort() + mSocket.getInetAddress() + mSocket.getLocalPort() + mSocket.getLocalSocketAddress());
            mSendService = Executors.newSingleThreadExecutor();
            mRecieveService = Executors.newSingleThreadExecutor();
            mReceiveThread = new ReceiveThread();
            // Started here, so replies are already being listened for before the first search is
            // sent.
            mReceiveThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void searchRoboot() {
        findRoboot();
    }

    private void findRoboot() {
        mSendService.execute(new SendTask());
    }

    private class SendTask implements Runnable {

        @Override
        public void run() {
            /**
             * 发送广播包查找robot
             */
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "searchRobot");
            // The payload is the JSON text with cmd set to searchRobot, encoded with the platform
            // default charset.
            final String searchUDP = jsonObject.toJSONString();
            byte[] buf = searchUDP.getBytes();
            try {
                InetAddress ip = InetAddress.getByName(TARGET_ADDRESS);
                // Sent to the broadcast address on PORT; a failed lookup or send is only printed,
                // and nothing reaches the listener.
                DatagramPacket packet = new DatagramPacket(buf, buf.length, ip, PORT);
                try {
                    mSocket.send(packet);
                    GLog.i("devlog：发送UDP查找Roboot");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    public void destory() {
        if (mSocket != null) {
            // Closing the socket makes a receive blocked in ReceiveThread throw, which lets the
            // thread get past the blocking call and recheck isActive.
            mSocket.close();
            mSocket = null;
        }
        isActive = false;
        // shutdown lets tasks already queued run but rejects new ones, so searchRoboot must not be
        // called after destory.
        mSendService.shutdown();
        mRecieveService.shutdown();
    }


    public void setRobotUdpResultListener(RobotUdpResultListener listener) {
        this.listener = listener;
    }

    public interface RobotUdpResultListener {
        void robotUdpResult(String result);
    }

    private class ReceiveThread extends Thread {
        @Override
        public void run() {
            while (isActive) {
                // a buffer of its own: the task reads it later on another thread
                DatagramPacket recvpkt = new DatagramPacket(new byte[1024], 1024);
                try {
                    mSocket.receive(recvpkt);
                    // Rechecked because destory may have cleared the field while receive was
                    // waiting; the datagram is then dropped.
                    if (mSocket != null) {
                        GLog.i("devlog：接收返回数据");
                        mRecieveService.execute(new ReceiveTask(recvpkt));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ReceiveTask implements Runnable {
        DatagramPacket packet;

        public ReceiveTask(DatagramPacket packet) {
            this.packet = packet;
        }

        @Override
        public void run() {
            byte[] data = this.packet.getData();
            // only the bytes of this datagram
            String msg = new String(data, 0, this.packet.getLength());
            GLog.i("devlog:" + msg);
            if (listener != null) {
                // Trimmed, so leading and trailing whitespace and control characters in the reply
                // do not reach the listener.
                listener.robotUdpResult(msg.trim());
            }
        }
    }

}
