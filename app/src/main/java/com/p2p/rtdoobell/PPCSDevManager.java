/*
 * Drives one P2P session to a doorbell device through the PPCS native API, from a single shared
 * manager that holds the session handle, sends JSON commands and runs the receive loops on pool
 * threads. Each public command builds a JSON payload and passes it to sendIOWriteCtrl, which packs
 * it, records it under the caller's seq in the AvCmdSeqQuene, and writes it on channel 0.
 * PpcsCmdRecvThread reads channel 0, hands sync-code-1 replies to the seq listeners waiting for
 * that command code, and hands every other packet to the push listeners. Video and audio loops
 * read a header and then a payload from channels 1 to 4 and feed the current
 * XmMovieViewController, whose microphone data comes back through audioFramelen and is written on
 * channel 2. connectDev must succeed first, because every read and write uses m_handleSession.
 */
package com.p2p.rtdoobell;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.p2p.push.RTServerParams;
import com.p2p.util.DoorBellUtil;
import com.xmitech.sdk.H264Frame;
import com.xmitech.sdk.XmMovieViewController;
import com.xmitech.sdk.interfaces.AVFilterListener;
import com.yuv.display.GLFrameSurface;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements AVFilterListener so the controller can hand encoded microphone audio back for
 * sending; the PPCSCmdListener callbacks only log and set a flag.
 */
public class PPCSDevManager implements AVFilterListener, PPCSCmdListener {

    private final static String TAG = PPCSDevManager.class.getSimpleName();

    /**
     * The single shared instance, filled lazily by getInstance.
     */
    private static volatile PPCSDevManager mInstance = null;
    /**
     * Session handle from PPCS_Connect; -1 means no session. Every PPCS_Read and PPCS_Write below
     * passes it, and isConnected only tests its sign.
     */
    private int m_handleSession = -1;

    /**
     * UID from the last connectDev call, compared against the next UID to decide whether the open
     * session must be closed first.
     */
    private String mDevUID = "";


    /**
     * Per-packet video payload limit: VideoRecvThread skips any packet whose header announces more
     * than 1024 bytes.
     */
    public final static int SIZE_BUF = 1024;
    /**
     * Upper bound for one audio payload and the size of the buffer that video packets are joined
     * into, 131075 bytes.
     */
    public final static int MAX_SIZE_BUF = 1024 * 128 + 3;
    /**
     * Upper bound on a command reply body; longer announced lengths are not read.
     */
    public final static int MAX_FRAMEBUF = 1600000;

    /**
     * Channel-0 loop; connectDev replaces it and disConnectDev stops it.
     */
    private PpcsCmdRecvThread mPpcsCmdRecvThread = null;

    /**
     * Live video loop on channel 1 and live audio loop on channel 2.
     */
    private VideoRecvThread mVideoRecvThread = null;
    private AudioRecvThread mAudioRecvThread = null;

    /**
     * Playback loops for stored recordings, reading channels 3 and 4.
     */
    private VideoRecvThread mVideoRecordRecvThread = null;
    private AudioRecvThread mAudioRecordRecvThread = null;

    /**
     * Controller that currently receives decoded frames and audio; null until
     * setXmMovieViewController runs, so each use checks it.
     */
    private XmMovieViewController mController;
    private AvCmdSeqQuene avCmdSeqQuene;
    /**
     * One controller per Context, created once and reused; deInitPPCS releases each one's audio
     * and empties the map.
     */
    private Map<Context, XmMovieViewController> mapControl;

    /**
     * Cached pool so each receive loop, which blocks in PPCS_Read for up to 5 seconds at a time,
     * gets its own thread.
     */
    private ExecutorService mSendService = Executors.newCachedThreadPool();
    private ExecutorService mSendCmdService = Executors.newSingleThreadExecutor();

    private boolean isSendCmd = true;

    private Lock lock = new ReentrantLock();

    private PPCSDevManager() {
        mapControl = new HashMap<Context, XmMovieViewController>();
        avCmdSeqQuene = new AvCmdSeqQuene();
    }

    /**
     * Returns the shared manager, creating it on the first call.
     */
    public static PPCSDevManager getInstance() {
        if (mInstance == null) {
            synchronized (PPCSDevManager.class) {
                mInstance = new PPCSDevManager();
            }
        }
        return mInstance;
    }

    /**
     * Copy-on-write list, so the command loop can iterate a snapshot while other threads register
     * or unregister listeners.
     */
    private List<PPCSPushListener> ppcsPushListenerList = new CopyOnWriteArrayList<>();
    /**
     * ppcs指令状态监听广播
     *
     * @return id
     */
    public int regPPCSCmdListener(PPCSCmdListener ppcsCmdListener) {
        // The queue stores the listener; commands sent with a seq that the queue maps to it get
        // their replies through ppcsCmdCallBcakSuccess or ppcsCmdCallBcakFail.
        return avCmdSeqQuene.regPPCSCmdListener(ppcsCmdListener);
    }

    /**
     * 取消ppcs指令状态监听广播
     */
    public void unregPPCSCmdListener(PPCSCmdListener ppcsCmdListener) {
        avCmdSeqQuene.unregPPCSCmdListener(ppcsCmdListener);
    }

    /**
     * 订阅主动推送消息
     */
    public void regPPCSPushListener(PPCSPushListener ppcsPushListener) {
        ppcsPushListenerList.add(ppcsPushListener);
    }

    /**
     * 取消订阅主动推送消息
     */
    public void unregPPCSPushListener(PPCSPushListener ppcsPushListener) {
        if(ppcsPushListenerList.contains(ppcsPushListener)){
            ppcsPushListenerList.remove(ppcsPushListener);
        }
    }

    /**
     * 初始化PPCS视频控件播放
     */
    public void setXmMovieViewController(Context context, GLFrameSurface glSurfaceView) {
        // A controller is built only on the first call for a Context; on later calls with the same
        // Context the given surface is ignored.
        if (mapControl.get(context) == null) {
            mController = new XmMovieViewController(PPCSDevManager.this, glSurfaceView, context);
            mController.initAudioRecordAndTrack();
            mapControl.put(context, mController);

        }
        // Always re-points mController at the map entry, so switching Context switches where
        // incoming frames go.
        mController = mapControl.get(context);
        GLog.i(TAG, "  mController:" + mController);
    }

    public String getAPIVersion() {
        int n = PPCS_APIs.PPCS_GetAPIVersion();
        return String.format("%d.%d.%d.%d", (n >> 24) & 0xFF, (n >> 16) & 0xFF, (n >> 8) & 0xFF, n & 0xFF);
    }

    /**
     * 初始化PPCS并添加自定义初始化字符串
     */
    public int initPPCS() {
        // The library is initialised with the string held by RTServerParams, converted to bytes
        // with the platform default charset.
        RTServerParams rtServerParams = new RTServerParams();
        String strPara = rtServerParams.initString;
        return PPCS_APIs.PPCS_Initialize(strPara.getBytes());
    }

    /**
     * 反初始化PPCS
     */
    public int deInitPPCS() {
        // Releases audio on every controller, forgets all controllers and every pending command
        // record, then shuts the library down.
        if (mapControl != null) {
            if (mapControl.values() != null && mapControl.values().size() > 0) {
                for (XmMovieViewController xmMovieViewController : mapControl.values()) {
                    GLog.i(TAG, "  xmMovieViewController:" + xmMovieViewController);
                    if (xmMovieViewController != null) {
                        xmMovieViewController.releaseAudio();
                    }
                }
            }
            mapControl.clear();
        }
        avCmdSeqQuene.getAvCmdSeqAllList().clear();
        return PPCS_APIs.PPCS_DeInitialize();
    }

    /**
     * 连接设备，PPCS通道连接成功后开启接收指令线程
     *
     * @param devUID
     * @return >=0 表示成功
     */
    public int connectDev(String devUID) {
        // Returns 0 on success or when the session is reused, the negative PPCS_Connect code on
        // failure, and -5000 for a null or empty UID. With the same UID and an open session, no
        // new connect happens and only the command loop is restarted.
        int ret = 0;
        if (devUID != null && devUID.length() != 0) {
            // 换了设备时先关闭上一个设备的会话
            if (m_handleSession >= 0 && !devUID.equals(mDevUID)) {
                disConnectDev(0);
            }
            mDevUID = devUID;
            if (m_handleSession < 0) {
                m_handleSession = PPCS_APIs.PPCS_Connect(mDevUID, (byte) 1, 0);
                if (m_handleSession < 0) {
                    return m_handleSession;
                }
            }
            // Any earlier command loop is told to stop; it leaves at its next loop check, which
            // can be up to one 5-second read later, while the new loop starts on another pool
            // thread.
            if (mPpcsCmdRecvThread != null && mPpcsCmdRecvThread.isRunning()) {
                mPpcsCmdRecvThread.stop();
                mPpcsCmdRecvThread = null;
            }
            if (mPpcsCmdRecvThread != null) {
                mPpcsCmdRecvThread.stop();
            }
            mPpcsCmdRecvThread = new PpcsCmdRecvThread();
            mSendService.execute(mPpcsCmdRecvThread);
        } else {
            ret = -5000;
        }
        return ret;
    }

    /**
     * Reports only that a handle is held, not that the link is still alive; checkPPCS asks the
     * library.
     */
    public boolean isConnected() {
        return m_handleSession >= 0;
    }


    /**
     * 检查和指定设备的网络连接情况
     */
    public int checkPPCS(st_PPCS_Session SInfo) {

        // With a null argument a temporary session object is filled and then discarded, so the
        // caller sees only the return code.
        if (SInfo == null)
            SInfo = new st_PPCS_Session();

        int ret = PPCS_APIs.PPCS_Check(m_handleSession, SInfo);

        // Details are printed only when PPCS_Check returns 0; mode 0 is labelled P2P and anything
        // else RLY, and CorD 0 is labelled Client.
        if (ret == 0) {

            String str = String.format("  ----Session Ready: -%s----", (SInfo.getMode() == 0) ? "P2P" : "RLY");
            System.out.println(str);

            str = String.format("  Socket: %d", SInfo.getSkt());
            System.out.println(str);

            str = String.format("  Remote Addr: %s:%d", SInfo.getRemoteIP(), SInfo.getRemotePort());
            System.out.println(str);

            str = String.format("  My Lan Addr: %s:%d", SInfo.getMyLocalIP(), SInfo.getMyLocalPort());
            System.out.println(str);

            str = String.format("  My Wan Addr: %s:%d", SInfo.getMyWanIP(), SInfo.getMyWanPort());
            System.out.println(str);

            str = String.format("  Connection time: %d", SInfo.getConnectTime());
            System.out.println(str);

            str = String.format("  DID: %s", SInfo.getDID());
            System.out.println(str);

            str = String.format("  I am : %s", ((SInfo.getCorD() == 0) ? "Client" : "Device"));
            System.out.println(str);
        }

        GLog.i(TAG, "ret:" + ret);
        return ret;
    }

    /**
     * 关闭当前设备的连接
     */
    public int disConnectDev(int seq) {
        // Returns -5000 when no session is open, otherwise the PPCS_Close result.
        int nRet = -5000;
        if (m_handleSession >= 0) {
            // The stop commands for talk, audio and video must be written while the handle is
            // still open; all three reuse the same seq.
            closeTalk(seq);
            closeAudio(seq);
            closeVideo(seq);
            try {
                // Waits 50 ms between sending the stop commands and closing the session.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mPpcsCmdRecvThread != null) {
                mPpcsCmdRecvThread.stop();
            }
            mPpcsCmdRecvThread = null;
            nRet = PPCS_APIs.PPCS_Close(m_handleSession);
            // Resetting to -1 is what makes the next connectDev call PPCS_Connect again.
            m_handleSession = -1;
        }
        return nRet;
    }

    /**
     * 开始接受视频流 异步 PPCSCmdListener 调用回调
     */
    public int startVideo(int seq) {
        // Any running live video loop is stopped before the start command, so two loops are not
        // left reading channel 1.
        if (mVideoRecvThread != null && mVideoRecvThread.isRunning()) {
            mVideoRecvThread.stop();
            mVideoRecvThread = null;
        }
        // The result is the PPCS_Write return, not the device's answer, which arrives later on the
        // command loop for this seq.
        int ret = startVideoStreamCmd(seq);
        if (ret >= 0) {
            // The loop and playback start only if the start command was written.
            mVideoRecvThread = new VideoRecvThread((byte) 1);
            mSendService.execute(mVideoRecvThread);
            if (mController != null) {
                mController.initAudioRecordAndTrack();
                mController.play();
            }
        }
        return ret;
    }

    /**
     * 关闭视频流 异步 PPCSCmdListener 调用回调
     */
    public int closeVideo(int seq) {
        // The receive loop is stopped even if the close command fails to send; the controller is
        // stopped only when the write succeeds.
        if (mVideoRecvThread != null) {
            mVideoRecvThread.stop();
        }
        mVideoRecvThread = null;
        int ret = closeVideoStreamCmd(seq);
        if (ret >= 0) {
            if (mController != null) {
                mController.stop();
            }
        }

        return ret;
    }

    /**
     * 开始接受音频流 异步 PPCSCmdListener 调用回调
     */
    public int startAudio(int seq) {
        if (mAudioRecvThread != null && mAudioRecvThread.isRunning()) {
            mAudioRecvThread.stop();
            mAudioRecvThread = null;
        }
        int ret = startAudioStreamCmd(seq);
        if (ret >= 0) {
            // The live audio loop reads channel 2; audio output is switched on only if it is not
            // already on.
            mAudioRecvThread = new AudioRecvThread((byte) 2);
            mSendService.execute(mAudioRecvThread);
            if (mController != null) {
                if (!mController.isEnableAudio()) {
                    mController.enableAudio(true);
                }
            }
        }
        return ret;
    }

    /**
     * 关闭音频流 异步 PPCSCmdListener 调用回调
     */
    public int closeAudio(int seq) {
        if (mAudioRecvThread != null) {
            mAudioRecvThread.stop();
        }
        mAudioRecvThread = null;
        int ret = closeAudioStreamCmd(seq);
        if (ret >= 0) {
            if (mController != null) {
                if (mController.isEnableAudio()) {
                    mController.enableAudio(false);
                }
            }
        }
        return ret;
    }

    /**
     * 开始对讲
     */
    public int startTalk(int seq) {
        // Once talkback is on, the controller's microphone data reaches audioFramelen and is
        // written out on channel 2.
        int ret = startRecordStreamCmd(seq);
        if (ret >= 0) {
            if (mController != null) {
                GLog.i(TAG, " isAECAailable:" + mController.isAECAailable());
                GLog.i(TAG, " isNSAvailable:" + mController.isNSAvailable());
                GLog.i(TAG, " isTalkback:" + mController.isTalkback());
                mController.talkback(true);
            }
        }
        return ret;
    }

    /**
     * 关闭对讲
     */
    public int closeTalk(int seq) {
        int ret = closeRecordStreamCmd(seq);
        if (ret >= 0) {
            if (mController != null) {
                // Talkback is switched off only when it is on and the close command was written.
                if (mController.isTalkback()) {
                    mController.talkback(false);
                }
            }
        }
        return ret;
    }

    /**
     * 开始截图
     */
    public boolean screenShotImage(String fileName) {
        boolean isSuccess = false;
        if (mController != null) {
            // Returns false when no controller is set.
            isSuccess = mController.getBitmap(fileName);
        }
        return isSuccess;
    }

    /**
     * 开始录像
     */
    public void startRecordToMP4(String fileName, int m_width, int m_height, int Rate) {
        if (mController != null) {
            mController.startRecordToMP4(fileName, m_width, m_height, Rate);
        }
    }

    /**
     * 停止录像
     */
    public void stopRecordToMP4() {
        if (mController != null) {
            mController.stopRecordToMP4();
        }
    }

    /**
     * 开始播放SD卡的录像
     */
    public int playRecordVideo(int seq, String date, String filename) {
        // Both playback loops are stopped first; a failed recordPlayCmd leaves them null, so no
        // playback stream is read.
        if (mVideoRecordRecvThread != null && mVideoRecordRecvThread.isRunning()) {
            mVideoRecordRecvThread.stop();
        }
        mVideoRecordRecvThread = null;
        if (mAudioRecordRecvThread != null && mAudioRecordRecvThread.isRunning()) {
            mAudioRecordRecvThread.stop();
        }
        mAudioRecordRecvThread = null;
        int ret = recordPlayCmd(seq, date, filename);
        if (ret >= 0) {
            // Recorded video is read on channel 3 and recorded audio on channel 4, both into the
            // same controller used for live view.
            mVideoRecordRecvThread = new VideoRecvThread((byte) 3);
            mSendService.execute(mVideoRecordRecvThread);
            if (mController != null) {
                mController.initAudioRecordAndTrack();
                mController.play();
            }
            mAudioRecordRecvThread = new AudioRecvThread((byte) 4);
            mSendService.execute(mAudioRecordRecvThread);
            if (mController != null) {
                if (!mController.isEnableAudio()) {
                    mController.enableAudio(true);
                }
            }
        }
        return ret;
    }

    /**
     * 控制播放录像，ctrlcmd 为 2 时同时停止接收录像流
     */
    public int ctlRecordVideo(int seq, int token, int ctrlcmd) {
        if (ctrlcmd == 2) {
            return closeRecordVideo(seq, token, ctrlcmd);
        } else {
            return recordPlayCtlCmd(seq, token, ctrlcmd);
        }
    }

    private int closeRecordVideo(int seq, int token, int ctrlcmd) {
        // The playback loops and the controller are stopped only when the control command was
        // written; otherwise they keep running.
        int ret = recordPlayCtlCmd(seq, token, ctrlcmd);
        if (ret >= 0) {
            if (mVideoRecordRecvThread != null) {
                mVideoRecordRecvThread.stop();
            }
            mVideoRecordRecvThread = null;
            if (mAudioRecordRecvThread != null) {
                mAudioRecordRecvThread.stop();
            }
            mAudioRecordRecvThread = null;
            if (mController != null) {
                if (mController.isEnableAudio()) {
                    mController.enableAudio(false);
                }
            }
            if (mController != null) {
                mController.stop();
            }
        }
        return ret;
    }

    /**
     * 登录设备
     */
    public int loginDevice(int seq, String userName, String userPwd) {
        // The password itself is not sent: auth is the DoorBellUtil.stringToMD5 result of
        // "username:random:password", so for user "admin" and password "x" the input string is
        // "admin:123456:x".
        int random = 123456;
        String auth = DoorBellUtil.stringToMD5(userName + ":" + random + ":" + userPwd);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username", userName);
        jsonObject.put("random", random);
        jsonObject.put("auth", auth);
        return sendIOWriteCtrl(seq, 1, (short) 1, jsonObject.toJSONString().getBytes());
    }

    /**
     * 重设设备登录密码
     */
    public int resetDevicePwd(int seq, String userName, String userOldPwd, String userNewPwd) {
        int random = 123456;
        // auth is built from the old password exactly as in loginDevice, and the new password goes
        // in the newpass field as given.
        String auth = DoorBellUtil.stringToMD5(userName + ":" + random + ":" + userOldPwd);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username", userName);
        jsonObject.put("random", random);
        jsonObject.put("auth", auth);
        jsonObject.put("newpass", userNewPwd);
        return sendIOWriteCtrl(seq, 1, (short) 301, jsonObject.toJSONString().getBytes());
    }

    /**
     * Each stream helper sends {"channel":0} with its own command code; the start and close pairs
     * are 2 and 3 for video, 8 and 9 for audio, and 10 and 11 for talk.
     */
    private int startVideoStreamCmd(int seq) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        return sendIOWriteCtrl(seq, 1, (short) 2, jsonObject.toJSONString().getBytes());
    }

    private int closeVideoStreamCmd(int seq) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        return sendIOWriteCtrl(seq, 1, (short) 3, jsonObject.toJSONString().getBytes());
    }

    private int startAudioStreamCmd(int seq) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        return sendIOWriteCtrl(seq, 1, (short) 8, jsonObject.toJSONString().getBytes());
    }

    private int closeAudioStreamCmd(int seq) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        return sendIOWriteCtrl(seq, 1, (short) 9, jsonObject.toJSONString().getBytes());
    }

    private int startRecordStreamCmd(int seq) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        return sendIOWriteCtrl(seq, 1, (short) 10, jsonObject.toJSONString().getBytes());
    }

    private int closeRecordStreamCmd(int seq) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        return sendIOWriteCtrl(seq, 1, (short) 11, jsonObject.toJSONString().getBytes());
    }

    /**
     * 获取网关信息
     */
    public int getGatewayInfo(int seq) {
        // Commands with no parameters pass a null body.
        return sendIOWriteCtrl(seq, 1, (short) 100, null);

    }

    /**
     * 获取摄像头信息
     */
    public int getCameraInfo(int seq) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        return sendIOWriteCtrl(seq, 1, (short) 103, jsonObject.toJSONString().getBytes());
    }

    /**
     * 获取设备电池电量
     */
    public int getBatteryCmd(int seq) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        return sendIOWriteCtrl(seq, 1, (short) 101, jsonObject.toJSONString().getBytes());
    }

    /**
     * 获取SD卡的容量信息
     */
    public int getSDCardInfo(int seq) {
        return sendIOWriteCtrl(seq, 1, (short) 102, null);
    }

    /**
     * 打开/关闭设备MIC的信道
     */
    public int openMic(int seq, boolean isOpen) {
        // Command 4 opens and command 5 closes, both with {"channel":0}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        int ret;
        if (isOpen) {
            ret = sendIOWriteCtrl(seq, 1, (short) 4, jsonObject.toJSONString().getBytes());
        } else {
            ret = sendIOWriteCtrl(seq, 1, (short) 5, jsonObject.toJSONString().getBytes());
        }
        return ret;
    }

    /**
     * 打开关闭设备SPK的信道
     */
    public int openSpeak(int seq, boolean isOpen) {
        // Command 6 opens and command 7 closes, both with {"channel":0}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        int ret;
        if (isOpen) {
            ret = sendIOWriteCtrl(seq, 1, (short) 6, jsonObject.toJSONString().getBytes());
        } else {
            ret = sendIOWriteCtrl(seq, 1, (short) 7, jsonObject.toJSONString().getBytes());
        }
        return ret;
    }

    /**
     * 格式化SD卡资源
     */
    public int sdcardFromat(int seq) {
        return sendIOWriteCtrl(seq, 1, (short) 302, null);
    }

    /**
     * 同步设备时间
     */
    public int syncTime(int seq) {
        JSONObject jsonObject = new JSONObject();
        long time = System.currentTimeMillis();
        // Milliseconds are split into seconds and microseconds; for example 1700000000123 ms gives
        // sec 1700000000 and usec 123000.
        long sec = time / 1000;
        long usec = time % 1000 * 1000;
        jsonObject.put("sec", sec);
        jsonObject.put("usec", usec);
        Calendar calendar = new GregorianCalendar();
        // Zone offset is in seconds and taken at the current instant, so daylight saving is
        // included; UTC+8 gives 28800.
        int offset = calendar.getTimeZone().getOffset(System.currentTimeMillis()) / 1000;
        jsonObject.put("zone", offset);
        jsonObject.put("istwelve", 0);
        GLog.i("  jsonObject:" + jsonObject.toString());
        return sendIOWriteCtrl(seq, 1, (short) 313, jsonObject.toJSONString().getBytes());
    }

    /**
     * 设置系统语言
     */
    public int setLanguage(int seq, int launguage) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("language", launguage);
        return sendIOWriteCtrl(seq, 1, (short) 300, jsonObject.toJSONString().getBytes());
    }

    /**
     * 设备恢复出厂
     */
    public int restoryFactory(int seq) {
        return sendIOWriteCtrl(seq, 1, (short) 1000, null);
    }

    /**
     * 设备升级
     */
    public int updateDevice(int seq) {
        return sendIOWriteCtrl(seq, 1, (short) 1002, null);
    }

    /**
     * 获取设备升级状态
     */
    public int updateStatus(int seq) {
        return sendIOWriteCtrl(seq, 1, (short) 115, null);
    }

    /**
     * 设备重启
     */
    public int reboot(int seq) {
        return sendIOWriteCtrl(seq, 1, (short) 1001, null);
    }

    /**
     * 获取录像的日期信息
     */
    public int getRecordDateInfo(int seq) {
        return sendIOWriteCtrl(seq, 1, (short) 116, null);
    }

    /**
     * 获取录像的列表
     *
     * @param date 日期
     * @param type 类型
     */
    public int getRecordList(int seq, String date, int type) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        jsonObject.put("date", date);
        jsonObject.put("type", type);
        return sendIOWriteCtrl(seq, 1, (short) 117, jsonObject.toJSONString().getBytes());
    }

    /**
     * 请求播放录像
     *
     * @param date 录像日期
     * @param filename 录像文件
     */
    public int recordPlayCmd(int seq, String date, String filename) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        jsonObject.put("dirname", date);
        jsonObject.put("filename", filename);
        jsonObject.put("type", 0);
        // Sends dirname from the date argument and type 0; the reply's token is what
        // recordPlayCtlCmd later needs.
        return sendIOWriteCtrl(seq, 1, (short) 200, jsonObject.toJSONString().getBytes());
    }

    /**
     * 控制播放录像
     * @param token 请求播放回调的token
     * @param ctrlcmd 控制指令
     */
    public int recordPlayCtlCmd(int seq, int token, int ctrlcmd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        jsonObject.put("token", token);
        jsonObject.put("ctrlcmd", ctrlcmd);
        return sendIOWriteCtrl(seq, 1, (short) 201, jsonObject.toJSONString().getBytes());
    }

    /**
     * 发送麦克风音频流数据
     */
    public int writeRecord(byte[] data) {
        // Writes raw data on channel 2, the same channel the live audio loop reads; the return is
        // the PPCS_Write result.
        return PPCS_APIs.PPCS_Write(m_handleSession, (byte) 2, data, data.length);
    }

    /**
     * 发送读写指令给设备
     */
    private int sendIOWriteCtrl(int seq, int syncCode, short cmdCode, byte[] cmdData) {
        // Every caller passes sync code 1, the value the command loop treats as a reply to a
        // pending command.
        AVIOCmdPacket streamPacket = new AVIOCmdPacket(syncCode, cmdCode, cmdData);
        byte[] data = AnalysisCmdStreamPacket.unpackPacket(streamPacket);
        // The command is recorded before it is written, so a quick reply can already find it; if
        // the queue has no entry for seq, the command is still sent but nothing is recorded for
        // its reply.
        AvCmdSeq avCmdSeq = avCmdSeqQuene.getAvCmdSeq(seq);
        if (avCmdSeq != null) {
            avCmdSeq.addCMD(cmdCode, data, System.currentTimeMillis());
        }
        return PPCS_APIs.PPCS_Write(m_handleSession, (byte) 0, data, data.length);
    }

    @Override
    public void ppcsCmdCallBcakSuccess(AVIOCmdPacket packet) {
        GLog.i(TAG, "  ---ppcsCmdCallBcakSuccess---  " + packet.getCmdCode());
        // Both callbacks only log and set isSendCmd.
        isSendCmd = true;
    }

    @Override
    public void ppcsCmdCallBcakFail(int cmdCode, int errorRet) {
        GLog.i(TAG, "  ---ppcsCmdCallBcakFail---  " + cmdCode);
        isSendCmd = true;

    }

    @Override
    public void audioFramelen(byte[] g711_data) {
        // Microphone G.711 data is wrapped into an audio stream packet; a null result is dropped
        // instead of written.
        byte[] data = AnalysistAudioStreamPacket.assemblePacket(g711_data);
        if (data != null) {
            writeRecord(data);
        }
    }

    /**
     * Reads one 12-byte header and then its payload per pass; nRecvSize is both input and output,
     * set to the wanted length before each read and holding the received count after it.
     */
    private class AudioRecvThread extends BaseRunnable {

        private final String TAG = AudioRecvThread.class.getSimpleName();

        private int nRet = 0;
        private byte channel = 2;
        private byte[] pAVStreamData;
        private byte[] pAVStreamHeadData = new byte[12];
        private int[] nRecvSize = new int[1];

        public AudioRecvThread(byte channel) {
            this.channel = channel;
        }

        public void run() {
            while (isRunning) {
                nRecvSize[0] = 12;
                nRet = PPCS_APIs.PPCS_Read(m_handleSession, channel, pAVStreamHeadData, nRecvSize, 5000);
                if (nRecvSize[0] > 0) {
                    AVIOAudioPacket avioAudioPacket = AnalysistAudioStreamPacket.unpackPacket(pAVStreamHeadData);
                    if (avioAudioPacket != null) {
                        nRecvSize[0] = avioAudioPacket.getLength();
                        // A zero, negative or oversized length discards that header and reads the
                        // next one.
                        if (nRecvSize[0] <= 0 || nRecvSize[0] > PPCSDevManager.MAX_SIZE_BUF) {
                            continue;
                        }
                        // A new array per packet, because it is handed to the controller.
                        pAVStreamData = new byte[nRecvSize[0]];
                        nRet = PPCS_APIs.PPCS_Read(m_handleSession, channel, pAVStreamData, nRecvSize, 5000);
                        if (nRecvSize[0] > 0) {
                            avioAudioPacket.setData(pAVStreamData);
                            if (mController != null) {
                                mController.InputMediaG711(pAVStreamData);
                            }
                        }
                    }
                } else if (nRet < 0 && nRet != -3) {
                    // 超时(-3)继续等待，其它错误结束接收
                    break;
                }
            }
        }
    }

    /**
     * Reads 24-byte packet headers, each followed by up to 1024 payload bytes, and joins the
     * packets of one H.264 frame into imageFrame before decoding.
     */
    private class VideoRecvThread extends BaseRunnable {

        private final String TAG = VideoRecvThread.class.getSimpleName();

        private int nCurStreamIOType = 0;
        private int nRet = 0;
        private int frameSize = 0;
        private byte videoType = 3;
        private byte[] pAVStreamData;
        private byte[] pAVStreamHeadData;
        private byte[] imageFrame = new byte[PPCSDevManager.MAX_SIZE_BUF];
        private int[] nRecvSize = new int[1];

        public VideoRecvThread(byte videoType) {
            pAVStreamData = new byte[PPCSDevManager.SIZE_BUF];
            pAVStreamHeadData = new byte[24];
            this.videoType = videoType;
        }

        public void run() {
            while (isRunning) {
                nRecvSize[0] = 24;
                nRet = PPCS_APIs.PPCS_Read(m_handleSession, videoType, pAVStreamHeadData, nRecvSize, 5000);
                if (nRecvSize[0] > 0) {
                    AVIOVideoPacket avioVideoPacket = AnalysistVideoStreamPacket.unpackPacket(pAVStreamHeadData);
                    if (avioVideoPacket != null) {
                        nRecvSize[0] = avioVideoPacket.getDataSize();
                        // Packets larger than the 1024-byte receive buffer are skipped.
                        if (nRecvSize[0] <= 0 || nRecvSize[0] > pAVStreamData.length) {
                            continue;
                        }
                        nRet = PPCS_APIs.PPCS_Read(m_handleSession, videoType, pAVStreamData, nRecvSize, 5000);
                        if (nRecvSize[0] > 0) {
                            // The payload is copied out because pAVStreamData is reused by the
                            // next read.
                            byte[] data = new byte[nRecvSize[0]];
                            System.arraycopy(pAVStreamData, 0, data, 0, data.length);
                            avioVideoPacket.setData(data);
                            if (data.length > avioVideoPacket.getDataSize()
                                    || frameSize + avioVideoPacket.getDataSize() > imageFrame.length) {
                                frameSize = 0;
                                continue;
                            }
                            // 最后一个分包到达后拼成完整的一帧送去解码
                            if (avioVideoPacket.getCurPackage() == avioVideoPacket.getPackageCnt()) {
                                // Example: packets of 1024, 1024 and 500 bytes, the last with
                                // curPackage equal to packageCnt, give frameSize 1024, then 2048,
                                // then 2548, and a 2548-byte frame is passed on with the header's
                                // frame type.
                                System.arraycopy(avioVideoPacket.getData(), 0, imageFrame, frameSize, avioVideoPacket.getData().length);
                                frameSize += avioVideoPacket.getDataSize();
                                if (mController != null) {
                                    byte[] imagFile = new byte[frameSize];
                                    System.arraycopy(imageFrame, 0, imagFile, 0, frameSize);
                                    H264Frame frame = new H264Frame();
                                    frame.h264 = imagFile;
                                    frame.frameType = avioVideoPacket.getFType();
                                    mController.InputMediaH264(frame);
                                }
                                frameSize = 0;
                            } else {
                                System.arraycopy(avioVideoPacket.getData(), 0, imageFrame, frameSize, avioVideoPacket.getData().length);
                                frameSize += avioVideoPacket.getDataSize();
                            }
                        }
                    }
                } else if (nRet < 0 && nRet != -3) {
                    // 超时(-3)继续等待，其它错误结束接收
                    break;
                }
            }
        }
    }

    /**
     * Reads every channel-0 packet and sends it either to the seq records that sent that command
     * or to the push listeners.
     */
    private class PpcsCmdRecvThread extends BaseRunnable {

        private final String TAG = PpcsCmdRecvThread.class.getSimpleName();

        private int nCurStreamIOType = 0;
        private int nRet = 0;
        private byte[] pAVStreamHeadData;
        private int[] nRecvSize = new int[1];
        private AVIOCmdPacket streamPacket = null;

        public PpcsCmdRecvThread() {
            pAVStreamHeadData = new byte[16];
        }

        public void run() {
            while (isRunning) {
                // Cleared each pass so a packet from an earlier pass is never handled twice.
                streamPacket = null;
                nRet = recieveCmdData(nRecvSize);
                if (nRecvSize[0] > 0 && streamPacket != null && streamPacket.getCmdData() != null) {
                    if (streamPacket.getSyncCode() == 1) {
                        // Every record waiting on this command code drops it and gets the reply
                        // through its own listener.
                        List<AvCmdSeq> avCmdSeqs = avCmdSeqQuene.getAvCmdSeqList(streamPacket.getCmdCode());
                        if (avCmdSeqs != null) {
                            for (AvCmdSeq avCmdSeq : avCmdSeqs) {
                                avCmdSeq.removeCMD(streamPacket.getCmdCode());
                                avCmdSeq.getListener().ppcsCmdCallBcakSuccess(streamPacket);
                            }
                        }
                    }else{
                        // Packets whose sync code is not 1 are device pushes and go to each push
                        // listener.
                        for(PPCSPushListener ppcsPushListener : ppcsPushListenerList){
                            ppcsPushListener.pushMsg(streamPacket);
                        }
                    }
                } else {
                    // 超时(-3)继续等待，其它错误结束接收
                    if (nRet < 0 && nRet != -3) {
                        // On a read error other than -3, pending commands are failed with that
                        // code and the loop ends; after a timeout or an incomplete packet, only
                        // commands waiting too long are dropped.
                        avCmdSeqQuene.removeErrorCmd(nRet);
                        break;
                    } else {
                        avCmdSeqQuene.removeTimeOutCmd();
                    }
                }
            }
        }

        /**
         * Reads a 16-byte header and then a body of 1 to 1600000 bytes in one read, leaving the
         * packet in streamPacket; it returns the result of the last read done.
         */
        private int recieveCmdData(int[] nRecvSize) {
            nRecvSize[0] = 16;
            nRet = PPCS_APIs.PPCS_Read(m_handleSession, (byte) 0, pAVStreamHeadData, nRecvSize, 5000);
            if (nRecvSize[0] > 0) {
                streamPacket = AnalysisCmdStreamPacket.assemblePacket(pAVStreamHeadData);
                if (streamPacket != null) {
                    nRecvSize[0] = streamPacket.getCmdLength();
                    // When the announced length is out of range, no body is read and cmdData is
                    // never set, so run does not dispatch the packet.
                    if (nRecvSize[0] > 0 && nRecvSize[0] <= PPCSDevManager.MAX_FRAMEBUF) {
                        byte[] pAVStreamData = new byte[nRecvSize[0]];
                        nRet = PPCS_APIs.PPCS_Read(m_handleSession, (byte) 0, pAVStreamData, nRecvSize, 5000);
                        if (nRecvSize[0] > 0) {
                            streamPacket.setCmdData(pAVStreamData);
                        }
                    }
                }
            }
            GLog.i(TAG, "nRet:" + nRet + " nRecvSize[0]:" + nRecvSize[0]);
            return nRet;
        }
    }
}
