package com.p2p.pppp_api;

/**
 * Stand-in for the P2P SDK's session info, filled by PPCS_APIs.PPCS_Check.
 */
public class st_PPCS_Session {
    int skt;
    String remoteIP;
    int remotePort;
    String myLocalIP;
    int myLocalPort;
    int connectTime;
    String did;

    public int getMode() {
        return 0;
    }

    public int getSkt() {
        return skt;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getMyLocalIP() {
        return myLocalIP;
    }

    public int getMyLocalPort() {
        return myLocalPort;
    }

    /**
     * This repeats the local address here, unlike the SDK, which gives the address seen from
     * outside.
     */
    public String getMyWanIP() {
        return myLocalIP;
    }

    public int getMyWanPort() {
        return myLocalPort;
    }

    public int getConnectTime() {
        return connectTime;
    }

    public String getDID() {
        return did;
    }

    public int getCorD() {
        return 0;
    }
}
