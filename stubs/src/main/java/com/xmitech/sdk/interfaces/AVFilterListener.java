package com.xmitech.sdk.interfaces;

/**
 * Stand-in for the doorbell player SDK's listener: gets the G.711 frames to send while talking back.
 */
public interface AVFilterListener {
    void audioFramelen(byte[] g711_data);
}
