package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the speech SDK's dictation (no microphone here): the run says the user's words
 * as text with say(); the listening recogniser, or the next one to listen, hands them back on the
 * main thread as one final result in the SDK's JSON shape. Stopped with nothing said, it reports
 * "no speech".
 */
public class SpeechRecognizer {
    private static final List<String> said = new ArrayList<String>();
    private static SpeechRecognizer listening;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener l) {
        SpeechRecognizer r = new SpeechRecognizer();
        if (l != null) {
            r.handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return r;
    }

    /** The user speaks these words. */
    public static synchronized void say(String words) {
        said.add(words);
        if (listening != null) {
            listening.hear();
        }
    }

    /**
     * Every key and value is accepted and then ignored here, so settings such as the speech
     * timeouts or the audio save path have no effect, unlike the SDK, which applies them to the
     * session.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener l) {
        synchronized (SpeechRecognizer.class) {
            listener = l;
            listening = this;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onBeginOfSpeech();
                }
            });
            hear();
        }
        return ErrorCode.SUCCESS;
    }

    private void hear() {
        if (listener == null || said.isEmpty()) {
            return;
        }
        final RecognizerListener l = end();
        final RecognizerResult result = new RecognizerResult(result(said.remove(0)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onEndOfSpeech();
                l.onResult(result, true);
            }
        });
    }

    private static String result(String words) {
        try {
            JSONObject w = new JSONObject().put("sc", 0).put("w", words);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(w));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private RecognizerListener end() {
        synchronized (SpeechRecognizer.class) {
            RecognizerListener l = listener;
            listener = null;
            if (listening == this) {
                listening = null;
            }
            return l;
        }
    }

    public void stopListening() {
        final RecognizerListener l = end();
        if (l != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onEndOfSpeech();
                    l.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "no speech"));
                }
            });
        }
    }

    public void cancel() {
        end();
    }

    public void destroy() {
        end();
    }

    /**
     * No words are uploaded here and success always comes back, unlike the SDK, which sends the
     * user words to its service and can report an error.
     */
    public int updateLexicon(final String name, String content, final LexiconListener l) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onLexiconUpdated(name, null);
            }
        });
        return ErrorCode.SUCCESS;
    }
}
