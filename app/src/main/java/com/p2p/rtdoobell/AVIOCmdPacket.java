package com.p2p.rtdoobell;

/**
 * A command or reply of the doorbell's command channel: syncCode 1 for the app's requests and
 * their replies, cmdCode, and a JSON body.
 */
public class AVIOCmdPacket {
    private final int syncCode;
    private final short cmdCode;
    private byte[] cmdData;
    private int cmdLength;

    public AVIOCmdPacket(int syncCode, short cmdCode, byte[] cmdData) {
        this.syncCode = syncCode;
        this.cmdCode = cmdCode;
        setCmdData(cmdData);
    }

    public int getSyncCode() {
        return syncCode;
    }

    public short getCmdCode() {
        return cmdCode;
    }

    public byte[] getCmdData() {
        return cmdData;
    }

    public void setCmdData(byte[] cmdData) {
        this.cmdData = cmdData;
        cmdLength = cmdData == null ? cmdLength : cmdData.length;
    }

    public int getCmdLength() {
        return cmdLength;
    }

    void setCmdLength(int cmdLength) {
        this.cmdLength = cmdLength;
    }
}
