package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Stand-in for a robot box on the LAN, on a loopback address of its own. It answers the app's
 * robot search frame (type 0x50, func 0xF6, broadcast to port 3333) with its serial number as the
 * data, the languang search ({"cmd":"searchRobot"}, broadcast to port 18666) with {"sn":...}, and
 * takes the account the app binds over TCP port 3333 ([int total][1,1,1,1][int length][JSON],
 * big-endian), answering {"result":0} in the same framing and keeping the connection open.
 */
public class RobotStandIn {
    public final String mac, sn;
    public volatile String userName, password;
    private final DatagramSocket search, languang, unicast;
    private final ServerSocket tcp;

    public RobotStandIn(String ip, String mac, String sn, String broadcastIp) throws Exception {
        this.mac = mac;
        this.sn = sn;
        search = bind(broadcastIp, 3333);
        languang = bind(broadcastIp, 18666);
        unicast = new DatagramSocket(0, InetAddress.getByName(ip));
        tcp = new ServerSocket(3333, 8, InetAddress.getByName(ip));
        listen(search);
        listen(languang);
        P2PLink.daemon(new Runnable() {
            @Override
            public void run() {
                while (!tcp.isClosed()) {
                    try {
                        serve(tcp.accept());
                    } catch (Exception e) {
                        // closed
                    }
                }
            }
        });
    }

    static DatagramSocket bind(String ip, int port) throws Exception {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(ip), port));
        return s;
    }

    public void close() {
        search.close();
        languang.close();
        unicast.close();
        try {
            tcp.close();
        } catch (Exception e) {
            // closed
        }
    }

    private void listen(final DatagramSocket s) {
        P2PLink.daemon(new Runnable() {
            @Override
            public void run() {
                while (!s.isClosed()) {
                    try {
                        DatagramPacket dp = new DatagramPacket(new byte[1024], 1024);
                        s.receive(dp);
                        byte[] in = Arrays.copyOf(dp.getData(), dp.getLength());
                        byte[] reply = null;
                        Frame f = Frame.parse(in);
                        if (s == search && f != null && f.type == 0x50 && f.func == (byte) 0xF6) {
                            reply = f.reply((byte) 0x50, (byte) 0, mac, mac, sn.getBytes());
                        } else if (s == languang && "searchRobot".equals(JSON.parseObject(new String(in)).getString("cmd"))) {
                            JSONObject r = new JSONObject();
                            r.put("sn", sn);
                            reply = r.toJSONString().getBytes();
                        }
                        if (reply != null) {
                            unicast.send(new DatagramPacket(reply, reply.length, dp.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        // closed, or not a request
                    }
                }
            }
        });
    }

    private void serve(final Socket s) {
        P2PLink.daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    in.readInt();
                    in.readInt();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    JSONObject req = JSON.parseObject(new String(body));
                    userName = req.getString("user_name");
                    password = req.getString("password");
                    // This stub answers every bind with the same fixed {"result":0} and only
                    // stores the user name and password it receives.
                    byte[] reply = "{\"result\":0}".getBytes();
                    out.writeInt(12 + reply.length);
                    out.write(new byte[]{1, 1, 1, 1});
                    out.writeInt(reply.length);
                    out.write(reply);
                    out.flush();
                    while (in.read() != -1) {
                        // the app closes the connection
                    }
                    s.close();
                } catch (Exception e) {
                    // closed
                }
            }
        });
    }
}
