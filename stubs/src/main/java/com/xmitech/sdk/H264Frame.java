package com.xmitech.sdk;

/**
 * Stand-in for the doorbell player SDK's video frame handed to the decoder.
 */
public class H264Frame {
    public byte[] h264;
    public int frameType;
}
