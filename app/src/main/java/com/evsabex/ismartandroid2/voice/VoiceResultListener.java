package com.evsabex.ismartandroid2.voice;

import com.ixdelor.ismartandroid2.model.Room;

import java.util.List;

/**
 * What VoiceManager makes of a sentence. postExcuteResult comes on the main thread.
 */
public interface VoiceResultListener {
    void showToast(int resId);

    void matchResult(String result);

    /** One line per device reply, from any thread. */
    void excuteDeviceResult(String result);

    /** Once per sentence: null when not understood, else the kind of action first. */
    void postExcuteResult(String[] result);

    /** The user words for the recogniser, as {"userword":[{"name":...,"words":[...]}]}. */
    void uploadWord(String lexicon);

    void showTipDialog(String roomName, String sceneName, List<Room> roomList, boolean isExistScene);
}
