package com.p2p.push;

/**
 * The P2P init string: the P2P servers the doorbells are reached through. It is given with the
 * doorbell service account; none is set here.
 */
public class RTServerParams {
    public String initString = "";
}
