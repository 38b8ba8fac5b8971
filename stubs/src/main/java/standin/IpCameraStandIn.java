package standin;

import com.tutk.IOTC.Camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an IP camera reached by UID through the camera SDK stand-in (com.tutk.IOTC.Camera)
 * over standin.P2PLink. It checks the view account, answers the app's IO-control requests from its
 * own state (reply type = request + 1, little-endian, in the layout of the request: settings, device
 * info, Wi-Fi networks, time zone, password, SD events), moves on PTZ, reboots on 8191 (dropping
 * the session) and streams pictures every 100 ms while video is on.
 */
public class IpCameraStandIn extends P2PLink.Device {
    private final String user;
    public volatile String password;
    /** the replies to the get requests, by get type; set requests (get type - 2) replace them */
    public final Map<Integer, byte[]> settings = new ConcurrentHashMap<Integer, byte[]>();
    public final List<String> networks = new CopyOnWriteArrayList<String>();
    public final List<Long> events = new CopyOnWriteArrayList<Long>();
    public volatile String ssid = "";
    public volatile String wifiKey = "";
    public volatile int wifiEnctype;
    public volatile int pan, tilt, reboots, heard;
    public volatile boolean video, listening, speaking;

    public IpCameraStandIn(String uid, String user, String password) throws Exception {
        super(uid);
        this.user = user;
        this.password = password;
        settings.put(0x372, ints(8, 0, 0));
        settings.put(0x312, ints(12, 0, 0));
        settings.put(0x322, ints(8, 0, 3));
        settings.put(0x326, ints(8, 0, 50));
        settings.put(0x362, ints(8, 0, 0));
        settings.put(0x328, ints(8, 1, 0));
        settings.put(0x32A, ints(8, 0, 0x8A));
        byte[] zone = ints(268, 268, 1, 480);
        System.arraycopy("GMT+08:00".getBytes(), 0, zone, 12, 9);
        settings.put(0x3A0, zone);
    }

    @Override
    protected void tick(P2PLink v, int n) {
        if (video) {
            // The video is the synthetic Picture of the tick count, sent whole as one message, not
            // encoded camera footage.
            v.send(Camera.FRAME, Picture.encode(n));
        }
    }

    static byte[] ints(int size, int... values) {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    static String text(byte[] d, int off, int len) {
        int end = off;
        while (end < off + len && d[end] != 0) {
            end++;
        }
        return new String(d, off, end - off);
    }

    @Override
    public synchronized void onMessage(P2PLink link, int kind, byte[] data) {
        if (kind == Camera.LOGIN) {
            boolean ok = new String(data).equals(user + "\n" + password);
            viewer = ok ? link : null;
            link.send(Camera.LOGIN, new byte[]{(byte) (ok ? 0 : 1)});
            return;
        }
        if (link != viewer) {
            return;
        }
        byte[] reply = null;
        if (kind == Camera.VIDEO || kind == Camera.LISTEN || kind == Camera.SPEAK) {
            boolean on = data[0] == 1;
            video = kind == Camera.VIDEO ? on : video;
            listening = kind == Camera.LISTEN ? on : listening;
            speaking = kind == Camera.SPEAK ? on : speaking;
        } else if (kind == Camera.AUDIO) {
            heard += speaking ? data.length : 0;
        } else if (kind == 0x1001) {
            tilt += data[0] == 1 ? 1 : data[0] == 2 ? -1 : 0;
            pan += data[0] == 6 ? 1 : data[0] == 3 ? -1 : 0;
        } else if (kind == 8191) {
            // A reboot in this stub only counts, clears the viewer state and drops this link; the
            // device keeps accepting links at once with its settings, password and events
            // unchanged.
            reboots++;
            viewer = null;
            video = listening = speaking = false;
            link.close();
        } else if (kind == 0x310 || kind == 0x320 || kind == 0x324 || kind == 0x370) {
            settings.put(kind + 2, data);
            reply = ints(8, 0, 0);
        } else if (kind == 0x332) {
            boolean ok = text(data, 0, 32).equals(password);
            password = ok ? text(data, 32, 32) : password;
            reply = ints(8, ok ? 0 : -1);
        } else if (kind == 0x342) {
            ssid = text(data, 0, 32);
            wifiKey = text(data, 32, 32);
            wifiEnctype = data[65];
            reply = ints(8, 0);
        } else if (kind == 0x340) {
            ByteBuffer b = ByteBuffer.allocate(4 + 36 * networks.size()).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(networks.size());
            for (String n : networks) {
                byte[] name = new byte[32];
                System.arraycopy(n.getBytes(), 0, name, 0, Math.min(32, n.length()));
                b.put(name).put((byte) 1).put((byte) 10).put((byte) 80).put((byte) (n.equals(ssid) ? 1 : 0));
            }
            reply = b.array();
        } else if (kind == 0x380) {
            events.clear();
            reply = ints(8, 0);
        } else if (kind == 0x318) {
            ByteBuffer req = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            req.getInt();
            long from = time(req), to = time(req) + 60000;
            ByteBuffer b = ByteBuffer.allocate(12 + 12 * events.size()).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(0).putInt(0).put((byte) 0).put((byte) 1).put((byte) 0).put((byte) 0);
            int count = 0;
            for (long e : events) {
                if (e >= from && e < to) {
                    count++;
                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    c.setTimeInMillis(e);
                    b.putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                            .put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1))
                            .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE))
                            .put((byte) c.get(Calendar.SECOND)).putInt(1);
                }
            }
            b.putInt(4, count).put(10, (byte) count);
            reply = java.util.Arrays.copyOf(b.array(), 12 + 12 * count);
        } else if (kind == 0x330) {
            ByteBuffer b = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
            b.put("IPCAM".getBytes()).position(16);
            b.put("standin".getBytes()).position(32);
            // The storage figures are fixed and not read from a card: 8192 total, with free
            // falling by one for each stored event.
            reply = b.putInt(1).putInt(0).putInt(8192).putInt(8192 - events.size()).array();
        } else {
            reply = settings.get(kind);
        }
        if (reply != null) {
            link.send(kind + 1, reply);
        }
    }

    private static long time(ByteBuffer b) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(b.getShort(), b.get() - 1, b.get());
        b.get();
        c.set(Calendar.HOUR_OF_DAY, b.get());
        c.set(Calendar.MINUTE, b.get());
        c.set(Calendar.SECOND, b.get());
        return c.getTimeInMillis();
    }

    @Override
    public void onClosed(P2PLink link) {
        if (link == viewer) {
            viewer = null;
            video = listening = speaking = false;
        }
    }
}
