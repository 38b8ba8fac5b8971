package com.p2p.rtdoobell;

/**
 * Gets the replies to the commands sent with its seq, or their failure (a P2P error, or -3 when
 * no reply came in time).
 */
public interface PPCSCmdListener {
    void ppcsCmdCallBcakSuccess(AVIOCmdPacket packet);

    void ppcsCmdCallBcakFail(int cmdCode, int errorRet);
}
