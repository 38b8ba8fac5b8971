/*
 * Gateways are known only through register, keyed by MAC, and the look-up upper-cases each
 * requested MAC before matching. The relay tells a reply by its sender being a gateway's address
 * and sends it to the client that last used the same sequence number, then forgets that client.
 * Any other frame records its sender under that sequence number and goes to the gateway named by
 * its source MAC. Frames that do not parse are dropped.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the control server (no real one here): the HTTP look-up POST /GetBoxOnlineStatus
 * {"macs":[...]} answers which registered gateways are online and through which relay, and the UDP
 * relay forwards a remote frame to the gateway named by its source MAC and the reply back.
 */
public class ControlServerStandIn {
    private final Map<String, GatewayStandIn> gateways = new ConcurrentHashMap<String, GatewayStandIn>();
    private final Map<Short, SocketAddress> clients = new ConcurrentHashMap<Short, SocketAddress>();
    private final HttpServer http;
    private final DatagramSocket relay;

    public ControlServerStandIn(int httpPort, int relayPort) throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/GetBoxOnlineStatus", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                lookUp(ex);
            }
        });
        http.start();
        relay = new DatagramSocket(relayPort, lo);
        P2PLink.daemon(new Runnable() {
            @Override
            public void run() {
                relay();
            }
        });
    }

    public void register(GatewayStandIn gw) {
        gateways.put(gw.mac, gw);
    }

    public void close() {
        http.stop(0);
        relay.close();
    }

    private void lookUp(HttpExchange ex) {
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            JSONArray value = new JSONArray();
            for (Object m : JSONObject.parseObject(buf.toString("UTF-8")).getJSONArray("macs")) {
                boolean online = gateways.containsKey(m.toString().toUpperCase());
                JSONObject o = new JSONObject();
                o.put("mac", m);
                o.put("online", online);
                o.put("lastOnlineIP", online ? "127.0.0.1" : "");
                o.put("controlServerIP", online ? "127.0.0.1" : "");
                value.add(o);
            }
            JSONObject reply = new JSONObject();
            reply.put("result", true);
            reply.put("value", value);
            byte[] out = reply.toJSONString().getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            ex.close();
        }
    }

    private void relay() {
        byte[] buf = new byte[2048];
        while (!relay.isClosed()) {
            try {
                DatagramPacket dp = new DatagramPacket(buf, buf.length);
                relay.receive(dp);
                byte[] frame = Arrays.copyOf(dp.getData(), dp.getLength());
                Frame f = Frame.parse(frame);
                if (f == null) {
                    continue;
                }
                GatewayStandIn from = null;
                for (GatewayStandIn gw : gateways.values()) {
                    if (gw.getAddress().equals(dp.getSocketAddress())) {
                        from = gw;
                    }
                }
                SocketAddress to;
                if (from != null) {
                    to = clients.remove(f.seq);
                } else {
                    GatewayStandIn gw = gateways.get(Frame.hex(f.srcMac));
                    clients.put(f.seq, dp.getSocketAddress());
                    to = gw == null ? null : gw.getAddress();
                }
                if (to != null) {
                    relay.send(new DatagramPacket(frame, frame.length, to));
                }
            } catch (Exception e) {
                // closed
            }
        }
    }
}
