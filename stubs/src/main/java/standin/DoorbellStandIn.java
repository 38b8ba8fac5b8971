package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the video doorbell behind the P2P SDK stand-in (com.p2p.pppp_api), reached by DID
 * over standin.P2PLink. Channel 0 carries the app's commands: a 16-byte header (int syncCode,
 * short cmdCode, short 0, int body length, int 0; little-endian) and a JSON body; it answers each
 * from its own state with syncCode 1 and a JSON body holding "result" (0 ok, -1 refused). Every
 * 100 ms it streams live video (channel 1: pictures in fragments of at most 1024 bytes, each after
 * a 24-byte header: int frame type, int size, int fragment 1..n, int n, long time) and live audio
 * (channel 2: 12-byte header int codec, int length, int time; G.711), takes talk-back audio on
 * channel 2 and plays an SD recording on channels 3 and 4.
 */
public class DoorbellStandIn extends P2PLink.Device {
    private static final int PLAY_FRAMES = 20;
    private final String user;
    public volatile String password;
    /** SD recordings: date to file names */
    public final Map<String, List<String>> recordings = new TreeMap<String, List<String>>();
    public volatile int language, reboots, heard, zone, upgrade;
    public volatile long clock;
    public volatile boolean video, audio, talk;
    private volatile int playLeft, token;

    public DoorbellStandIn(String did, String user, String password) throws Exception {
        super(did);
        this.user = user;
        this.password = password;
    }

    @Override
    protected void tick(P2PLink v, int n) {
        byte[] g711 = new byte[800];
        // The talk-back sound is generated in this stub rather than picked up by a microphone as
        // on a real doorbell: each byte of a chunk holds the same value, which changes only with
        // the low four bits of the tick count.
        Arrays.fill(g711, (byte) (0xD5 ^ (n & 0x0F)));
        byte[] sound = ByteBuffer.allocate(12 + g711.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0).putInt(g711.length).putInt(n * 100).put(g711).array();
        if (video) {
            frame(v, 1, Picture.encode(n), n);
        }
        if (audio) {
            v.send(2, sound);
        }
        if (playLeft > 0) {
            playLeft--;
            frame(v, 3, Picture.encode(token * 1000 + n), n);
            v.send(4, sound);
        }
    }

    private static void frame(P2PLink v, int channel, byte[] frame, int n) {
        int count = (frame.length + 1023) / 1024;
        for (int i = 0; i < count; i++) {
            int size = Math.min(1024, frame.length - 1024 * i);
            v.send(channel, ByteBuffer.allocate(24 + size).order(ByteOrder.LITTLE_ENDIAN).putInt(n % 25 == 0 ? 1 : 0)
                    .putInt(size).putInt(i + 1).putInt(count).putLong(n * 100L).put(frame, 1024 * i, size).array());
        }
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Override
    public synchronized void onMessage(P2PLink link, int channel, byte[] data) {
        if (channel == 2) {
            heard += link == viewer && talk ? data.length - 12 : 0;
            return;
        }
        ByteBuffer head = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        head.getInt();
        short cmd = head.getShort();
        head.getShort();
        int length = head.getInt();
        JSONObject req = length > 0 ? JSON.parseObject(new String(data, 16, length)) : new JSONObject();
        JSONObject r = new JSONObject();
        int result = 0;
        try {
            if (cmd == 1 || cmd == 301) {
                boolean ok = user.equals(req.getString("username"))
                        && md5(user + ":" + req.getString("random") + ":" + password).equals(req.getString("auth"));
                viewer = ok && cmd == 1 ? link : viewer;
                password = ok && cmd == 301 ? req.getString("newpass") : password;
                result = ok ? 0 : -1;
            } else if (link != viewer) {
                result = -1;
            } else if (cmd >= 2 && cmd <= 11) {
                boolean on = cmd % 2 == 0;
                video = cmd <= 3 ? on : video;
                audio = cmd == 8 || cmd == 9 ? on : audio;
                talk = cmd >= 10 ? on : talk;
            } else if (cmd == 100) {
                r.put("did", uid);
                r.put("language", language);
                r.put("version", "1.0." + upgrade);
            } else if (cmd == 101) {
                // The battery level is fixed at 80 in this stub whatever happens, where a battery
                // doorbell reports its actual charge.
                r.put("battery", 80);
            } else if (cmd == 102) {
                int used = 0;
                for (List<String> files : recordings.values()) {
                    used += files.size();
                }
                // The storage figures are fixed here and not read from a card: 8192 total, with 64
                // counted as used for each file in recordings.
                r.put("total", 8192);
                r.put("free", 8192 - 64 * used);
            } else if (cmd == 103) {
                r.put("width", Picture.SIZE);
                r.put("height", Picture.SIZE);
                r.put("fps", 10);
            } else if (cmd == 115) {
                r.put("status", upgrade);
            } else if (cmd == 116) {
                r.put("dates", recordings.keySet());
            } else if (cmd == 117) {
                r.put("files", recordings.get(req.getString("date")));
            } else if (cmd == 200) {
                List<String> files = recordings.get(req.getString("dirname"));
                boolean found = files != null && files.contains(req.getString("filename"));
                playLeft = found ? PLAY_FRAMES : 0;
                token = found ? token + 1 : token;
                r.put("token", token);
                result = found ? 0 : -1;
            } else if (cmd == 201) {
                boolean ok = req.getIntValue("token") == token;
                playLeft = ok && req.getIntValue("ctrlcmd") == 2 ? 0 : playLeft;
                result = ok ? 0 : -1;
            } else if (cmd == 300) {
                language = req.getIntValue("language");
            } else if (cmd == 302) {
                recordings.clear();
            } else if (cmd == 313) {
                clock = req.getLongValue("sec") * 1000 + req.getLongValue("usec") / 1000 - System.currentTimeMillis();
                zone = req.getIntValue("zone");
                result = req.containsKey("sec") ? 0 : -1;
            } else if (cmd == 1000) {
                language = 0;
                zone = 0;
            } else if (cmd == 1001) {
                reboots++;
                viewer = null;
                video = audio = talk = false;
                playLeft = 0;
            } else if (cmd == 1002) {
                // An upgrade in this stub only raises a counter, which shows in the version string
                // and the status; no firmware is fetched or written.
                upgrade++;
            } else {
                result = -1;
            }
        } catch (Exception e) {
            result = -1;
        }
        r.put("result", result);
        byte[] body = r.toJSONString().getBytes();
        link.send(0, ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putShort(cmd)
                .putShort((short) 0).putInt(body.length).putInt(0).put(body).array());
        if (cmd == 1001) {
            link.close();
        }
    }

    @Override
    public void onClosed(P2PLink link) {
        if (link == viewer) {
            viewer = null;
            video = audio = talk = false;
        }
    }
}
