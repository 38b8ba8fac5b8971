/*
 * Exercises the camera client (CameraTOTK), the doorbell client (PPCSDevManager) and the robot
 * clients against local servers, without opening any activity. The test class itself is the
 * callback for both the camera and the doorbell. Frames, connection codes and IO-control replies,
 * plus doorbell answers parsed as JSON, land in concurrent lists and maps. Tests poll these with
 * await and remove each entry they read. Each resource a test opens adds a closer, and tearDown
 * runs every closer in the order it was added.
 */
package com.evsabex.ismartandroid2;

import static com.ixdelor.ismartandroid2.NetworkCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.camera.CameraTOTK;
import com.evsabex.ismartandroid2.robot.doorbell.RobotlanguangProtocal;
import com.evsabex.ismartandroid2.robot.server.RobotTCPClientServer;
import com.evsabex.ismartandroid2.robot.server.RobotUDPClientServer;
import com.ipcamer.demo.WifiBean;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;
import com.tutk.IOTC.Camera;
import com.yuv.display.GLFrameSurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.DoorbellStandIn;
import standin.IpCameraStandIn;
import standin.RobotStandIn;

@RunWith(RobolectricTestRunner.class)
public class CameraDoorbellRobotTest implements CameraCallBackInterface, PPCSCmdListener {
    /**
     * Cleanup actions, run by tearDown in order of registration after each test.
     */
    private final List<Runnable> closers = new CopyOnWriteArrayList<Runnable>();
    /**
     * Connection codes in arrival order, so a test can assert the exact sequence seen.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
    private final List<Bitmap> frames = new CopyOnWriteArrayList<Bitmap>();
    /**
     * Latest IO-control reply per type. A newer reply of the same type replaces an unread one.
     */
    private final Map<Integer, byte[]> replies = new ConcurrentHashMap<Integer, byte[]>();
    /**
     * Doorbell answers keyed by command code, read and removed by answer().
     */
    private final Map<Integer, JSONObject> bell = new ConcurrentHashMap<Integer, JSONObject>();
    /**
     * A single shared PPCSDevManager, so each doorbell test must deinitialise it and unregister
     * this listener in its closer.
     */
    private final PPCSDevManager ppcs = PPCSDevManager.getInstance();
    /**
     * Id returned by regPPCSCmdListener. It is passed to every session call, including
     * disConnectDev in the closer.
     */
    private int seq;

    @After
    public void tearDown() {
        for (Runnable r : closers) {
            r.run();
        }
    }

    /**
     * Reads a 4-byte little-endian int at a byte offset; e.g. bytes 03 00 00 00 at offset 4 give
     * 3. It throws IndexOutOfBoundsException when d has fewer than offset + 4 bytes.
     */
    static int le(byte[] d, int offset) {
        return ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    private IpCameraStandIn camera(String uid) throws Exception {
        final IpCameraStandIn cam = new IpCameraStandIn(uid, "admin", "123456");
        closers.add(cam::close);
        return cam;
    }

    private CameraTOTK connect(String uid, String pwd) throws Exception {
        final CameraTOTK c = new CameraTOTK();
        // The closer is added before connecting, so freeCamera runs even if connectCamera throws.
        closers.add(() -> c.freeCamera(uid));
        c.setCallBackInterface(this);
        c.connectCamera(uid, "admin", pwd);
        return c;
    }

    /**
     * Waits for a reply of that type, then removes it, so a later wait for the same type needs a
     * fresh reply.
     */
    private byte[] reply(int type) throws Exception {
        await(() -> replies.containsKey(type));
        return replies.remove(type);
    }

    @Test
    public void cameraStreamsMovesAndTalks() throws Exception {
        IpCameraStandIn cam = camera("CAM-LIVE");
        CameraTOTK c = connect(cam.uid, "123456");
        await(() -> frames.size() > 0);
        // Connection codes reported before the first frame must be exactly 1, 3, 3 in that order.
        assertEquals(Arrays.asList(1, 3, 3), codes);
        assertEquals(24, frames.get(0).getWidth());
        // Each reply is checked at a fixed byte offset, e.g. offset 8 of reply 0x3A1 must read
        // 480.
        assertEquals(480, le(reply(0x3A1), 8));
        assertEquals(1, le(reply(0x329), 0));
        reply(0x32B);
        assertEquals(8192, le(reply(0x331), 40));

        // Directions 0 and 3 each move the camera one step, checked as tilt 1 and pan 1.
        c.setControDirection(0);
        c.setControDirection(3);
        await(() -> cam.tilt == 1 && cam.pan == 1);
        c.startListening();
        await(() -> cam.listening);
        // Speaking stops listening on the camera, and listening again stops speaking, so the two
        // modes exclude each other.
        c.startSpeaking();
        await(() -> cam.speaking && !cam.listening && cam.heard > 0);
        c.startListening();
        await(() -> cam.listening && !cam.speaking);
        c.pauseCamera();
        await(() -> !cam.video);
    }

    @Test
    public void cameraSettingsWifiPasswordEventsAndReboot() throws Exception {
        IpCameraStandIn cam = camera("CAM-SET");
        cam.networks.addAll(Arrays.asList("home", "office"));
        long now = System.currentTimeMillis();
        // Two recorded events: one hour ago and three days ago.
        cam.events.addAll(Arrays.asList(now - 3600000L, now - 3 * 86400000L));
        CameraTOTK c = connect(cam.uid, "123456");
        c.setVdioFlip(3);
        c.setCameraVideoQuality(1);
        c.setRecoringMode(7);
        c.setCameraEventSensitive(2);
        c.getCameraSystemParams();
        c.getCameraRecoringSetting();
        c.getCameraEventAlertSetting();
        // All seven requests are sent before any reply is read. Replies are fetched by type, so
        // their order of arrival does not matter.
        assertEquals(3, le(reply(0x373), 4));
        assertEquals(1, le(reply(0x323), 4));
        assertEquals(0, le(reply(0x313), 4));
        assertEquals(50, le(reply(0x327), 4));
        reply(0x363);

        c.scanWIFI();
        // The scan reply counts the two networks added to cam.networks.
        assertEquals(2, le(reply(0x341), 0));
        WifiBean wifi = new WifiBean();
        wifi.setSsidByte("office".getBytes());
        wifi.setWpa_psk("secret");
        wifi.setEncryp(4);
        c.setWIFI(wifi);
        c.getCurrentWIFI();
        // After setWIFI, the byte at offset 4 + 36 + 35 of the current-WiFi reply is 1. The camera
        // holds the SSID and key, and encryption 4 on the WifiBean arrives as enctype 10.
        assertEquals(1, reply(0x341)[4 + 36 + 35]);
        assertEquals("office/secret/10", cam.ssid + "/" + cam.wifiKey + "/" + cam.wifiEnctype);

        // A wrong old password returns -1 and leaves the password alone; the right one returns 0
        // and changes it.
        c.setCameraPassword(cam.uid, "admin", "000000", "1");
        assertEquals(-1, le(reply(0x333), 0));
        c.setCameraPassword(cam.uid, "admin", "123456", "654321");
        assertEquals(0, le(reply(0x333), 0));
        assertEquals("654321", cam.password);

        // Searching from a day ago finds 1 of the two events. After formatting the SD card, the
        // same search finds 0.
        Calendar dayAgo = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        dayAgo.setTimeInMillis(now - 86400000L);
        c.searchEventVideoList(dayAgo);
        assertEquals(1, le(reply(0x319), 4));
        c.formateSDCard();
        reply(0x381);
        c.searchEventVideoList(dayAgo);
        assertEquals(0, le(reply(0x319), 4));

        // A reboot must report connection code 11, and the camera counts exactly one reboot.
        c.rebootCamera(cam.uid);
        await(() -> codes.contains(11));
        assertEquals(1, cam.reboots);
    }

    @Test
    public void cameraConnectionFailuresAreReported() throws Exception {
        // An unknown uid is reported as code 5, and a wrong password on a known camera as code 9.
        connect("CAM-NONE", "123456");
        await(() -> codes.contains(5));
        IpCameraStandIn cam = camera("CAM-PWD");
        connect(cam.uid, "bad");
        await(() -> codes.contains(9));
    }

    private DoorbellStandIn doorbell(String did) throws Exception {
        final DoorbellStandIn d = new DoorbellStandIn(did, "admin", "888888");
        // The closer disconnects the session, deinitialises the shared manager and drops this
        // listener before closing the server, so the next test starts again from initPPCS.
        closers.add(() -> {
            ppcs.disConnectDev(seq);
            ppcs.deInitPPCS();
            ppcs.unregPPCSCmdListener(this);
            d.close();
        });
        // initPPCS must return 0 before the listener is registered, since its id becomes seq.
        assertEquals(0, ppcs.initPPCS());
        seq = ppcs.regPPCSCmdListener(this);
        Context ctx = RuntimeEnvironment.getApplication();
        ppcs.setXmMovieViewController(ctx, new GLFrameSurface(ctx));
        return d;
    }

    /**
     * Same read-and-remove rule as reply(), keyed by doorbell command code.
     */
    private JSONObject answer(int cmd) throws Exception {
        await(() -> bell.containsKey(cmd));
        return bell.remove(cmd);
    }

    @Test
    public void doorbellLogsInStreamsTalksAndSnapshots() throws Exception {
        DoorbellStandIn d = doorbell("BELL-LIVE");
        // connectDev returns -5000 for an empty id, -6 for an id nobody answers, and 0 on success.
        assertEquals(-5000, ppcs.connectDev(""));
        assertEquals(-6, ppcs.connectDev("BELL-NONE"));
        assertEquals(0, ppcs.connectDev(d.uid));
        // Login answers come back on command 1, with result -1 for a wrong password and 0 for the
        // right one.
        ppcs.loginDevice(seq, "admin", "000000");
        assertEquals(-1, answer(1).getIntValue("result"));
        ppcs.loginDevice(seq, "admin", "888888");
        assertEquals(0, answer(1).getIntValue("result"));

        AtomicInteger played = new AtomicInteger();
        // Counts bytes written to any AudioTrack to show that audio plays. The listener is static
        // in ShadowAudioTrack, so a closer removes it.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(l);
        closers.add(() -> ShadowAudioTrack.removeAudioDataListener(l));
        ppcs.startVideo(seq);
        ppcs.startAudio(seq);
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // screenShotImage is retried inside await until it returns true and some audio has been
        // written.
        await(() -> ppcs.screenShotImage(shot.getPath()) && played.get() > 0);
        assertTrue(shot.length() > 0);
        ppcs.startTalk(seq);
        await(() -> d.talk && d.heard > 0);
        ppcs.closeTalk(seq);
        ppcs.closeAudio(seq);
        ppcs.closeVideo(seq);
        // Closing talk, audio and video must clear the matching flag on the doorbell server.
        await(() -> !d.talk && !d.audio && !d.video);
    }

    @Test
    public void doorbellInfoRecordsPlaybackAndSettings() throws Exception {
        DoorbellStandIn d = doorbell("BELL-SET");
        d.recordings.put("20240501", new ArrayList<String>(Arrays.asList("080000.mp4", "120000.mp4")));
        assertEquals(0, ppcs.connectDev(d.uid));
        // getCameraInfo before login is refused with result -1 on command 103.
        ppcs.getCameraInfo(seq);
        assertEquals(-1, answer(103).getIntValue("result"));
        ppcs.loginDevice(seq, "admin", "888888");
        answer(1);
        ppcs.getGatewayInfo(seq);
        ppcs.getBatteryCmd(seq);
        ppcs.getSDCardInfo(seq);
        ppcs.getCameraInfo(seq);
        ppcs.getRecordDateInfo(seq);
        ppcs.getRecordList(seq, "20240501", 0);
        // Answers are read by code after all six requests: 100 holds the did, 101 battery 80, 102
        // free space 8192 - 128, 103 width 24, 116 the single recorded date, and 117 its two
        // files.
        assertEquals(d.uid, answer(100).getString("did"));
        assertEquals(80, answer(101).getIntValue("battery"));
        assertEquals(8192 - 128, answer(102).getIntValue("free"));
        assertEquals(24, answer(103).getIntValue("width"));
        assertEquals("[\"20240501\"]", answer(116).getJSONArray("dates").toJSONString());
        assertEquals(2, answer(117).getJSONArray("files").size());

        ppcs.playRecordVideo(seq, "20240501", "120000.mp4");
        // The token from command 200 names this playback for ctlRecordVideo.
        int token = answer(200).getIntValue("token");
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.png");
        await(() -> ppcs.screenShotImage(shot.getPath()));
        ppcs.ctlRecordVideo(seq, token, 2);
        assertEquals(0, answer(201).getIntValue("result"));

        ppcs.setLanguage(seq, 2);
        ppcs.syncTime(seq);
        ppcs.resetDevicePwd(seq, "admin", "888888", "999999");
        ppcs.sdcardFromat(seq);
        // Each of the four commands must answer result 0, on codes 300, 313, 301 and 302.
        for (int cmd : new int[]{300, 313, 301, 302}) {
            assertEquals(0, answer(cmd).getIntValue("result"));
        }
        // After syncTime, the doorbell's clock value is within 300 of zero. Its zone equals the
        // default zone's current offset in seconds, e.g. 28800 for UTC+8.
        assertTrue(Math.abs(d.clock) < 300);
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000, d.zone);
        // The doorbell now holds language 2 and password 999999, and its recordings are emptied by
        // the format.
        assertEquals("2/999999/0", d.language + "/" + d.password + "/" + d.recordings.size());
        ppcs.reboot(seq);
        assertEquals(0, answer(1001).getIntValue("result"));
        assertEquals(1, d.reboots);
    }

    @Test
    public void doorbellReceiveLoopsEndWithTheSession() throws Exception {
        DoorbellStandIn d = doorbell("BELL-DROP");
        d.recordings.put("20240501", new ArrayList<String>(Arrays.asList("080000.mp4")));
        assertEquals(0, ppcs.connectDev(d.uid));
        ppcs.loginDevice(seq, "admin", "888888");
        answer(1);
        ppcs.playRecordVideo(seq, "20240501", "080000.mp4");
        answer(200);
        // While playback runs, some thread has a PPCSDevManager nested-class frame on its stack;
        // disconnecting must end it.
        assertTrue(receiving());
        ppcs.disConnectDev(seq);
        await(() -> !receiving());

        assertEquals(0, ppcs.connectDev(d.uid));
        ppcs.loginDevice(seq, "admin", "888888");
        answer(1);
        ppcs.startVideo(seq);
        ppcs.startAudio(seq);
        await(() -> d.video && d.audio);
        // Closing the server side must also end the live receive loops, without disConnectDev.
        d.close();
        await(() -> !receiving());
    }

    /** whether a thread still runs one of the doorbell's receive loops */
    private static boolean receiving() {
        // Any stack frame whose class name starts with PPCSDevManager's name plus "$" counts as a
        // running receive loop.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(PPCSDevManager.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void robotsAreFoundOnTheLanAndBoundOverTcp() throws Exception {
        RobotStandIn a = new RobotStandIn("127.0.0.2", "00E1000000000001", "SN-A", "127.255.255.255");
        closers.add(a::close);
        RobotStandIn b = new RobotStandIn("127.0.0.3", "00E1000000000002", "SN-B", "127.255.255.255");
        closers.add(b::close);
        // Non-daemon threads before any robot client starts, compared again at the end.
        final List<Thread> before = appThreads();
        final Map<String, Packet> found = new ConcurrentHashMap<String, Packet>();
        RobotUDPClientServer udp = new RobotUDPClientServer();
        // Found robots are keyed by their payload, which carries the serial, e.g. "SN-B".
        udp.setRobotUdpResultListener(p -> found.put(new String(p.getData()), p));
        udp.findRobot("");
        await(() -> found.size() == 2);
        udp.destory();
        assertEquals("127.0.0.3", found.get("SN-B").getSrcIPString());
        assertEquals("00E1000000000002", ConvertUtils.boxAddrByteArrayToString(found.get("SN-B").getSrcMac()));

        List<Integer> results = new CopyOnWriteArrayList<Integer>();
        RobotTCPClientServer tcp = new RobotTCPClientServer();
        tcp.setRobotTcpListener(results::add);
        tcp.sendData(found.get("SN-A").getSrcIPString(), "alice", "secret");
        await(() -> results.size() == 1);
        tcp.sendData("127.0.0.9", "alice", "secret");
        await(() -> results.size() == 2);
        assertEquals(Arrays.asList(RobotTCPClientServer.SYS_SUCCESS, RobotTCPClientServer.CONNECTED_FALED), results);
        // The robot receives the user name and password each encrypted with Encoder.encryptDES.
        assertEquals(Encoder.encryptDES("alice") + Encoder.encryptDES("secret"), a.userName + a.password);

        final List<String> sns = new CopyOnWriteArrayList<String>();
        RobotlanguangProtocal languang = new RobotlanguangProtocal();
        // Each search result is a JSON string whose "sn" field names the robot.
        languang.setRobotUdpResultListener(r -> sns.add(JSON.parseObject(r).getString("sn")));
        languang.searchRoboot();
        await(() -> sns.containsAll(Arrays.asList("SN-A", "SN-B")));
        languang.destory();
        tcp.destory();
        // Passes once every non-daemon thread left was already running before, so destory has
        // ended the clients' threads.
        await(() -> before.containsAll(appThreads()));
    }

    /** the threads that keep the app's process alive */
    private static List<Thread> appThreads() {
        List<Thread> out = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.isDaemon()) {
                out.add(t);
            }
        }
        return out;
    }

    @Override
    public void callBackVideoBitmap(Bitmap bmp) {
        frames.add(bmp);
    }

    @Override
    public void callBackIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
        replies.put(type, data);
    }

    @Override
    public void callBackConnectionInfo(int code) {
        codes.add(code);
    }

    /**
     * The WiFi, scan, system and date callbacks are left empty; the tests read these results from
     * the raw IO-control replies instead.
     */
    @Override
    public void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
                                   int encryp, int keyformat, int defkey, String key1, String key2, String key3,
                                   String key4, int key1_bits, int key2_bits, int key3_bits, int key4_bits,
                                   String wpa_psk) {
    }

    @Override
    public void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
                                       int mode, int channel, int bEnd, byte[] ssidByte) {
    }

    @Override
    public void callBackSetSystemParamsResult(String did, int paramType, int result) {
    }

    @Override
    public void callBackPPPPMsgNotifyData(String did, int type, int param) {
    }

    @Override
    public void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr) {
    }

    /**
     * The answer's data is parsed as JSON and stored under its command code, e.g. 1 for login.
     */
    @Override
    public void ppcsCmdCallBcakSuccess(AVIOCmdPacket packet) {
        bell.put((int) packet.getCmdCode(), JSON.parseObject(new String(packet.getCmdData())));
    }

    /**
     * Failures are not recorded, so a failed command shows up as answer() never finding its code.
     */
    @Override
    public void ppcsCmdCallBcakFail(int cmdCode, int errorRet) {
    }
}
