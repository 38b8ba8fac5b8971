package standin;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * The picture format of the stand-in camera and doorbell (their "video"; no real codec here):
 * [short width][short height] then ARGB pixels. The SDK stand-ins decode it into a Bitmap.
 */
public final class Picture {
    public static final int SIZE = 24;

    /** Frame number n of a device's stream. */
    public static byte[] encode(int n) {
        ByteBuffer b = ByteBuffer.allocate(4 + 4 * SIZE * SIZE).putShort((short) SIZE).putShort((short) SIZE);
        for (int i = 0; i < SIZE * SIZE; i++) {
            b.putInt(0xFF000000 | ((n * 0x10101 + i) & 0xFFFFFF));
        }
        return b.array();
    }

    /** null when the bytes are no picture */
    public static Bitmap decode(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(data);
        int w = b.getShort(), h = b.getShort();
        if (w <= 0 || h <= 0 || data.length != 4 + 4 * w * h) {
            return null;
        }
        int[] px = new int[w * h];
        b.asIntBuffer().get(px);
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
