package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the speech SDK's synthesis (no speaker here): it speaks nothing.
 */
public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener l) {
        SpeechSynthesizer s = new SpeechSynthesizer();
        if (l != null) {
            s.handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return s;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * The listener is never called here, unlike the SDK, which reports synthesis progress to it.
     */
    public int startSpeaking(String text, SynthesizerListener l) {
        return ErrorCode.SUCCESS;
    }

    public boolean isSpeaking() {
        return false;
    }

    public void stopSpeaking() {
    }

    public void destroy() {
    }
}
