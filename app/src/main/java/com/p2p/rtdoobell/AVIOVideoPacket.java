/*
 * Holds the header fields of one video fragment, as AnalysistVideoStreamPacket.unpackPacket reads
 * them; these are fixed at construction, and only the fragment's bytes can be set afterwards.
 */
package com.p2p.rtdoobell;

/**
 * One fragment of a video frame: fragment curPackage of packageCnt (from 1), dataSize bytes.
 */
public class AVIOVideoPacket {
    private final int fType;
    private final int dataSize;
    private final int curPackage;
    private final int packageCnt;
    /**
     * This is null until setData, which stores the given array as it is.
     */
    private byte[] data;

    public AVIOVideoPacket(int fType, int dataSize, int curPackage, int packageCnt) {
        this.fType = fType;
        this.dataSize = dataSize;
        this.curPackage = curPackage;
        this.packageCnt = packageCnt;
    }

    public int getFType() {
        return fType;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getCurPackage() {
        return curPackage;
    }

    public int getPackageCnt() {
        return packageCnt;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
