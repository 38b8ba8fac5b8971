/*
 * Connect and every request run one after another on a single worker thread, so requests made
 * right after connect wait for the link it opens, and a request made while no link exists is
 * dropped. onMessage turns login replies into channel states, FRAME messages into decoded pictures
 * and positive kinds into IO-control data for each listener. startSpeaking starts a sender thread
 * unless speaking is already set, and that thread ends once stopSpeaking, disconnect or onClosed
 * clears the flag. disconnect clears the link before closing it, so a later onClosed for that link
 * reports nothing.
 */
package com.tutk.IOTC;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.P2PLink;
import standin.Picture;

/**
 * Stand-in for the IP camera SDK's Camera (no SDK here): it reaches the camera by UID through the
 * P2P stand-in (standin.P2PLink, camera standin.IpCameraStandIn), logs in on the AV channel, passes
 * IO-control requests and replies, turns the camera's pictures into Bitmaps and sends 40 ms of
 * silence at a time while speaking (there is no microphone). Calls run in order on one thread, and
 * session/channel states, frames and replies go to the registered listeners.
 */
public class Camera implements P2PLink.Handler {
    public static final int DEFAULT_AV_CHANNEL = 0;
    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_DISCONNECTED = 3;
    public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    /** link message kinds besides the IO-control types (which are positive) */
    public static final int LOGIN = -1, VIDEO = -2, LISTEN = -3, SPEAK = -4, FRAME = -5, AUDIO = -6;

    private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private volatile P2PLink link;
    private volatile boolean speaking;

    public static synchronized int init() {
        return 0;
    }

    public boolean registerIOTCListener(IRegisterIOTCListener l) {
        return !listeners.contains(l) && listeners.add(l);
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener l) {
        return listeners.remove(l);
    }

    public boolean isSessionConnected() {
        return link != null;
    }

    public void connect(final String uid) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                session(CONNECTION_STATE_CONNECTING);
                link = P2PLink.connect(uid, Camera.this);
                session(link != null ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_UNKNOWN_DEVICE);
            }
        });
    }

    public void start(int avChannel, String viewAccount, String viewPasswd) {
        send(LOGIN, (viewAccount + "\n" + viewPasswd).getBytes());
    }

    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        send(type, data);
    }

    public void startShow(int avChannel, boolean avNoClearBuf) {
        send(VIDEO, new byte[]{1});
    }

    public void stopShow(int avChannel) {
        send(VIDEO, new byte[]{0});
    }

    public void startListening(int avChannel) {
        send(LISTEN, new byte[]{1});
    }

    public void stopListening(int avChannel) {
        send(LISTEN, new byte[]{0});
    }

    public void startSpeaking(int avChannel) {
        send(SPEAK, new byte[]{1});
        if (speaking) {
            return;
        }
        speaking = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] silence = new byte[320];
                Arrays.fill(silence, (byte) 0xD5);
                while (speaking) {
                    send(AUDIO, silence);
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    public void stopSpeaking(int avChannel) {
        speaking = false;
        send(SPEAK, new byte[]{0});
    }

    public void stop(int avChannel) {
        stopSpeaking(avChannel);
        stopListening(avChannel);
        stopShow(avChannel);
    }

    public void disconnect() {
        P2PLink l = link;
        link = null;
        speaking = false;
        if (l != null) {
            l.close();
        }
    }

    private void send(final int kind, final byte[] data) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                P2PLink l = link;
                if (l != null) {
                    l.send(kind, data);
                }
            }
        });
    }

    private void session(int state) {
        for (IRegisterIOTCListener l : listeners) {
            l.receiveSessionInfo(this, state);
        }
    }

    @Override
    public void onMessage(P2PLink from, int kind, byte[] data) {
        for (IRegisterIOTCListener l : listeners) {
            if (kind == LOGIN) {
                l.receiveChannelInfo(this, DEFAULT_AV_CHANNEL,
                        data[0] == 0 ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_WRONG_PASSWORD);
            } else if (kind == FRAME) {
                l.receiveFrameData(this, DEFAULT_AV_CHANNEL, Picture.decode(data));
            } else if (kind > 0) {
                l.receiveIOCtrlData(this, DEFAULT_AV_CHANNEL, kind, data);
            }
        }
    }

    @Override
    public void onClosed(P2PLink closed) {
        if (link == closed) {
            link = null;
            speaking = false;
            session(CONNECTION_STATE_DISCONNECTED);
        }
    }
}
