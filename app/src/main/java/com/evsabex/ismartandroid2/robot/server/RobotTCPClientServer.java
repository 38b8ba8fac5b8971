/*
 * Sends user credentials to a robot over TCP and reports through RobotTcpListener how the exchange
 * ended. sendData queues SendTCPTask on a single-thread send executor; it connects to port 3333,
 * starts Reciever on a separate single-thread executor, then writes one frame holding a JSON
 * object with the DES-encoded user name and password. Reciever reads the reply until its declared
 * length has arrived or the stream ends. The socket and output stream are fields shared by both
 * tasks, and each outcome goes through listenerAndClose, which closes the connection before
 * calling the listener.
 */
package com.evsabex.ismartandroid2.robot.server;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:
 * <p/>
 * 发送&接收机器人TCP数据服务
 */
public class RobotTCPClientServer {
    private Socket scoket;
    private OutputStream osSend;
    private RobotTcpListener listener;

    private static final String TAG = RobotTCPClientServer.class.getSimpleName();
    private static final byte COMMAND = (byte) 0x01;
    private ExecutorService mSendService = Executors.newSingleThreadExecutor();
    private ExecutorService mRecieveService = Executors.newSingleThreadExecutor();
    /**
     * Result codes for RobotTcpListener: FILED for an exception while sending, CONNECTED_FALED
     * when the connection cannot be opened, SYS_SUCCESS and SYS_FAILED for how reading the reply
     * ended.
     */
    public static final int FILED = 0;
    public static final int CONNECTED_FALED = 1;
    public static final int SYS_SUCCESS = 2;
    public static final int SYS_FAILED = 3;


    public void sendData(String ip, String userName, String userPwd) {
        // Returns at once; connecting, sending and the result all happen on the send executor's
        // thread, and successive calls run one after another, each replacing the shared socket
        // field.
        mSendService.execute(new SendTCPTask(ip, userName, userPwd));
    }

    /**
     * 断开连接
     */
    public void destory() {
        // Closes the current connection, then stops both executors; queued tasks may still run,
        // but new sendData calls are rejected.
        disConnectToServer();
        mSendService.shutdown();
        mRecieveService.shutdown();
    }


    /**
     * connectToServer:连接服务器
     */
    private boolean connectToServer(String ip) {
        boolean state = false;
        try {
            // Blocks the send thread until connected or failed; any failure is printed and
            // returned as false, which the caller reports as CONNECTED_FALED.
            scoket = new Socket(ip, 3333);
            GLog.v(TAG, "Connected Host:" + ip);
            state = true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return state;
    }

    /**
     * 断开连接
     */
    private void disConnectToServer() {
        try {
            // Either field may be null if connecting failed or no task has run yet, so each is
            // checked before use.
            if (scoket != null) {
                if (!scoket.isClosed()) {
                    scoket.close();
                }
            }
            if (osSend != null) {
                osSend.flush();
                osSend.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 执行结果
     *
     * @param state
     */
    private void listenerAndClose(int state) {
        // Closes before notifying, so the listener always runs with the connection already closed.
        disConnectToServer();
        if (listener != null) {
            listener.robotTcpResult(state);
        }
    }


    /**
     * RobotTCPClientServer的数据接收监听接口
     */
    public interface RobotTcpListener {
        /**
         * @param state 标示连接结果
         */
        void robotTcpResult(int state);

    }

    /**
     * setRobotTcpListener:
     *
     * @param listener 主要用于回调连接状态
     */
    public void setRobotTcpListener(RobotTcpListener listener) {
        this.listener = listener;
    }


    /**
     * SendTCPTask:发送Socket 任务线程
     */
    private class SendTCPTask implements Runnable {
        private String ip = "127.0.0.1";
        private String userName;
        private String userPwd;

        public SendTCPTask(String ip, String userName, String userPwd) {
            this.ip = ip;
            this.userName = userName;
            this.userPwd = userPwd;
        }

        @Override
        public void run() {
            try {

                if (connectToServer(ip)) {
                    //建立接收数据的监听
                    mRecieveService.execute(new Reciever());
                    osSend = scoket.getOutputStream();

                    JSONObject jsonObject = new JSONObject();
                    /**
                     * 写入数据
                     */
                    GLog.v(TAG, "Encoder.encryptDES(userName):" + Encoder.encryptDES(userName));
                    jsonObject.put("user_name", Encoder.encryptDES(userName));
                    jsonObject.put("password", Encoder.encryptDES(userPwd));
                    // Serialised with the platform default charset; data.length is the byte count,
                    // not the character count.
                    byte[] data = jsonObject.toString().getBytes();

                    // The frame is a 12-byte header then the JSON: bytes 0-3 hold the total frame
                    // length, bytes 4-7 are each 1, bytes 8-11 hold the JSON length. For 20 bytes
                    // of JSON the buffer is 32 bytes, with 32 in the first field, 20 in the third
                    // and the JSON at offsets 12 to 31.
                    byte buffer[] = new byte[data.length + 12];
                    int totleLength = data.length + 12;
                    int bufferLength = data.length;
                    byte[] length = ConvertUtils.intToBytes2(bufferLength);
                    System.arraycopy(ConvertUtils.intToBytes2(totleLength), 0, buffer, 0, 4);
                    buffer[4] = 1;
                    buffer[5] = 1;
                    buffer[6] = 1;
                    buffer[7] = 1;
                    System.arraycopy(length, 0, buffer, 8, 4);
                    System.arraycopy(data, 0, buffer, 12, data.length);
                    GLog.v(TAG, "buffer.length:" + buffer.length);
                    // The whole frame goes out in one write and flush; nothing here waits for the
                    // reply, which Reciever handles.
                    osSend.write(buffer, 0, buffer.length);
                    osSend.flush();
                } else {
                    listenerAndClose(CONNECTED_FALED);
                }
            } catch (IOException e) {
                e.printStackTrace();
                listenerAndClose(FILED);
            } catch (Exception e) {
                e.printStackTrace();
                listenerAndClose(FILED);
            }
        }
    }


    /**
     * Reciever:接收Socket数据
     */
    private class Reciever implements Runnable {

        @Override
        public void run() {
            InputStream is = null;
            try {
                // Reads in chunks of up to 1024 bytes; pack collects the reply, len is the length
                // taken from the first chunk and readed counts bytes received from then on.
                byte[] data = new byte[1024];
                byte[] pack = null;
                is = scoket.getInputStream();

                int len = 0;
                int readed = 0;
                while (true) {
                    int read = is.read(data);
                    if (read != -1) {
                        GLog.i(TAG, "receive data:" + read);
                        // The length is parsed by ProtocolUtil.byteToInt2 only from the first
                        // chunk longer than 4 bytes, and that whole chunk is then copied into
                        // pack, so the counted bytes include it from offset 0.
                        if (read > 4 && pack == null) {
                            len = ProtocolUtil.byteToInt2(data);
                            // A negative length is treated as a broken reply and ends reading with
                            // SYS_FAILED.
                            if (len < 0) {
                                listenerAndClose(SYS_FAILED);
                                break;
                            }
                            pack = new byte[0];
                        }

                        GLog.i(TAG, "len:" + len);
                        if (pack != null) {
                            // Copies no more than the bytes still missing. Example: with len 50, a
                            // first read of 30 copies 30; a second read of 30 copies only 20,
                            // readed becomes 60, and the check below ends with SYS_SUCCESS.
                            int count = Math.min(read, len - readed);
                            if (count > 0) {
                                pack = Arrays.copyOf(pack, readed + count);
                                System.arraycopy(data, 0, pack, readed, count);
                            }
                            readed += read;
                        }
                        GLog.i(TAG, "filled:" + readed);
                        // While no chunk has set len, both len and readed are still 0, so a first
                        // read of 4 bytes or fewer also ends here with SYS_SUCCESS.
                        if (readed >= len) {
                            listenerAndClose(SYS_SUCCESS);
                            break;
                        }
                    } else {
                        // End of stream before len bytes have arrived is also reported as
                        // SYS_SUCCESS.
                        listenerAndClose(SYS_SUCCESS);
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Also reached when another thread, for example destory, closes the socket while
                // read is blocked.
                listenerAndClose(SYS_FAILED);
            } finally {
                GLog.i(TAG, "isFinish:");
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
