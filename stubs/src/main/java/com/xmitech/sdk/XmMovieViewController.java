/*
 * Frames are taken only between play and stop. Each frame that decodes replaces the picture that
 * getBitmap saves as PNG, and while a recording is open each frame's raw bytes are appended to it;
 * a write error closes the recording. Audio plays only after initAudioRecordAndTrack has made the
 * AudioTrack and enableAudio(true) has started it, and releaseAudio turns audio and talkback off
 * and frees the track.
 */
package com.xmitech.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.xmitech.sdk.interfaces.AVFilterListener;
import com.yuv.display.GLFrameSurface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import standin.Picture;

/**
 * Stand-in for the doorbell player SDK (no decoder here): while playing, each frame from the
 * stand-in doorbell (a standin.Picture) becomes the current picture, saved by getBitmap and
 * appended to the recording file; G.711 A-law audio is decoded and played on an AudioTrack while
 * audio is on; while talking back it hands 40 ms of silence at a time to the listener (there is
 * no microphone).
 */
public class XmMovieViewController {
    private final AVFilterListener listener;
    private AudioTrack track;
    private volatile boolean playing, audio, talking;
    private volatile Bitmap picture;
    private OutputStream record;

    public XmMovieViewController(AVFilterListener listener, GLFrameSurface surface, Context context) {
        this.listener = listener;
    }

    public synchronized void initAudioRecordAndTrack() {
        if (track == null) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 3200, AudioTrack.MODE_STREAM);
        }
    }

    public synchronized void releaseAudio() {
        talking = false;
        audio = false;
        if (track != null) {
            track.release();
            track = null;
        }
    }

    public void play() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public boolean isEnableAudio() {
        return audio;
    }

    public synchronized void enableAudio(boolean on) {
        audio = on;
        if (track != null) {
            if (on) {
                track.play();
            } else {
                track.pause();
            }
        }
    }

    public boolean isAECAailable() {
        return false;
    }

    public boolean isNSAvailable() {
        return false;
    }

    public boolean isTalkback() {
        return talking;
    }

    public void talkback(boolean on) {
        if (!on || talking) {
            talking = on;
            return;
        }
        talking = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] silence = new byte[320];
                Arrays.fill(silence, (byte) 0xD5);
                while (talking) {
                    listener.audioFramelen(silence.clone());
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    public boolean getBitmap(String fileName) {
        Bitmap b = picture;
        if (b == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            return b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void startRecordToMP4(String fileName, int width, int height, int frameRate) {
        try {
            record = new FileOutputStream(fileName);
        } catch (IOException e) {
            record = null;
        }
    }

    public synchronized void stopRecordToMP4() {
        try {
            if (record != null) {
                record.close();
            }
        } catch (IOException e) {
            // closed
        }
        record = null;
    }

    public synchronized void InputMediaG711(byte[] g711) {
        if (!audio || track == null) {
            return;
        }
        byte[] pcm = new byte[g711.length * 2];
        for (int i = 0; i < g711.length; i++) {
            int a = (g711[i] ^ 0x55) & 0xFF;
            int seg = (a & 0x70) >> 4;
            int t = ((a & 0x0F) << 4) + (seg == 0 ? 8 : 0x108);
            t = seg > 1 ? t << (seg - 1) : t;
            t = (a & 0x80) != 0 ? t : -t;
            pcm[2 * i] = (byte) t;
            pcm[2 * i + 1] = (byte) (t >> 8);
        }
        track.write(pcm, 0, pcm.length);
    }

    public synchronized void InputMediaH264(H264Frame frame) {
        if (!playing) {
            return;
        }
        Bitmap b = Picture.decode(frame.h264);
        picture = b != null ? b : picture;
        try {
            if (record != null) {
                record.write(frame.h264);
            }
        } catch (IOException e) {
            stopRecordToMP4();
        }
    }
}
