package com.p2p.rtdoobell;

/**
 * One G.711 audio frame of the doorbell's audio channels.
 */
public class AVIOAudioPacket {
    private final int length;
    private byte[] data;

    public AVIOAudioPacket(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
