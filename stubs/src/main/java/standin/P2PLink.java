package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the P2P network of the IP camera and doorbell SDKs (no P2P servers here): a device
 * stand-in (Device) registers its UID and listens on a loopback TCP port; an SDK stand-in looks the
 * UID up and opens a link to it. Each message on a link is [int kind][int length][bytes].
 */
public class P2PLink {
    public interface Handler {
        void onMessage(P2PLink link, int kind, byte[] data);

        void onClosed(P2PLink link);
    }

    private static final Map<String, InetSocketAddress> DEVICES = new ConcurrentHashMap<String, InetSocketAddress>();
    public final Socket socket;
    private final DataOutputStream out;

    private P2PLink(Socket socket, final Handler handler) throws IOException {
        this.socket = socket;
        out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        int kind = in.readInt();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        handler.onMessage(P2PLink.this, kind, data);
                    }
                } catch (IOException e) {
                    close();
                    handler.onClosed(P2PLink.this);
                }
            }
        });
    }

    /** A link to the device registered under uid, or null when none is. */
    public static P2PLink connect(String uid, Handler handler) {
        InetSocketAddress a = uid == null ? null : DEVICES.get(uid);
        try {
            return a == null ? null : new P2PLink(new Socket(a.getAddress(), a.getPort()), handler);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A device stand-in: registered under uid, it serves every link opened to it and calls tick with
     * its logged-in viewer every 100 ms until closed.
     */
    public abstract static class Device implements Handler {
        public final String uid;
        protected volatile P2PLink viewer;
        private final ServerSocket server;

        protected Device(String uid) throws IOException {
            this.uid = uid;
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            DEVICES.put(uid, (InetSocketAddress) server.getLocalSocketAddress());
            daemon(new Runnable() {
                @Override
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            new P2PLink(server.accept(), Device.this);
                        } catch (IOException e) {
                            // closed
                        }
                    }
                }
            });
            daemon(new Runnable() {
                @Override
                public void run() {
                    for (int n = 0; !server.isClosed(); n++) {
                        P2PLink v = viewer;
                        if (v != null) {
                            tick(v, n);
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
        }

        protected abstract void tick(P2PLink viewer, int n);

        public void close() {
            DEVICES.remove(uid);
            try {
                server.close();
            } catch (IOException e) {
                // closed
            }
            P2PLink v = viewer;
            if (v != null) {
                v.close();
            }
        }
    }

    public synchronized boolean send(int kind, byte[] data) {
        try {
            out.writeInt(kind);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        t.start();
    }
}
