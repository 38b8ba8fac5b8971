package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a gateway on the LAN (no real gateway here). It listens for broadcasts on
 * BROADCAST_IP:3000 and answers from its own loopback port, from its own state: search (0xFF),
 * status with its device list (0x08), learn mode (0x44 start, 0x45 stop, 0x47 found devices),
 * air switch commands (0x01 close, 0x02 open a branch mask) and other device commands (echoed).
 * A command for a device it does not hold fails (func 0x00).
 */
public class GatewayStandIn {
    public final String mac;
    public final int version;
    /** sub-devices by MAC: type, version, state bytes */
    public final Map<String, byte[][]> devices = new LinkedHashMap<String, byte[][]>();
    private final List<String> found = new ArrayList<String>();
    public final List<byte[]> commands = new ArrayList<byte[]>();
    public volatile boolean learning;
    private final DatagramSocket broadcast;
    private final DatagramSocket unicast;

    public GatewayStandIn(String mac, int version, String broadcastIp) throws Exception {
        this.mac = mac.toUpperCase();
        this.version = version;
        broadcast = RobotStandIn.bind(broadcastIp, 3000);
        unicast = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        listen(broadcast, false);
        listen(unicast, true);
    }

    public int getPort() {
        return unicast.getLocalPort();
    }

    public SocketAddress getAddress() {
        return unicast.getLocalSocketAddress();
    }

    /** A device joins; while learning it is also reported as found. */
    public synchronized void addDevice(String devMac, int type, int ver, byte... state) {
        devices.put(devMac.toUpperCase(), new byte[][]{{(byte) type, (byte) ver}, state});
        if (learning) {
            found.add(devMac.toUpperCase());
        }
    }

    public void close() {
        broadcast.close();
        unicast.close();
    }

    private void listen(final DatagramSocket s, final boolean direct) {
        P2PLink.daemon(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket dp = new DatagramPacket(buf, buf.length);
                        s.receive(dp);
                        byte[] reply = handle(Arrays.copyOf(dp.getData(), dp.getLength()), direct);
                        if (reply != null) {
                            unicast.send(new DatagramPacket(reply, reply.length, dp.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        // closed
                    }
                }
            }
        });
    }

    synchronized byte[] handle(byte[] frame, boolean direct) {
        Frame f = Frame.parse(frame);
        if (f == null) {
            return null;
        }
        String target = Frame.hex(f.deviceMac);
        int func = f.func & 0xFF;
        if (func == 0xFF) {
            return f.reply((byte) 0, (byte) version, mac, mac, new byte[0]);
        }
        if (target.equals(mac)) {
            byte[] data = new byte[0];
            if (func == 0x08) {
                data = records(new ArrayList<String>(devices.keySet()));
            } else if (func == 0x44) {
                learning = true;
            } else if (func == 0x45) {
                learning = false;
                found.clear();
            } else if (func == 0x47) {
                data = records(found);
            }
            return f.reply((byte) 0, (byte) version, mac, mac, data);
        }
        byte[][] dev = devices.get(target);
        if (dev == null) {
            return direct ? f.reply((byte) 0, f.version, mac, target, new byte[0], (byte) 0) : null;
        }
        commands.add(frame);
        byte[] state = dev[1];
        if ((func == 0x01 || func == 0x02) && state.length > 0 && f.data.length > 0) {
            int mask = f.data[0] == 0 ? 0xFF : f.data[0] & 0xFF;
            state[0] = (byte) (func == 0x01 ? state[0] | mask : state[0] & ~mask);
        }
        return f.reply(dev[0][0], dev[0][1], mac, target, state);
    }

    private byte[] records(List<String> macs) {
        ByteBuffer b = ByteBuffer.allocate(10 * macs.size());
        for (String m : macs) {
            byte[][] dev = devices.get(m);
            b.put(dev[0][0]).put(dev[0][1]).put(Frame.mac(m));
        }
        return b.array();
    }
}
