package com.mining.app.zxing.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * QR code pictures: made from a text, and saved to the phone's pictures.
 */
public class QRCodeUtil {
    private static final String TAG = "QRCodeUtil";

    /**
     * A black-on-white QR code of the text (UTF-8) with a small quiet zone, the logo (if any) in
     * its middle; null when the text cannot be encoded.
     */
    public static Bitmap createQRImage(String content, int widthPx, int heightPx, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPx, heightPx, hints);
        } catch (WriterException | IllegalArgumentException e) {
            GLog.e(TAG, "createQRImage " + e);
            return null;
        }
        int[] pixels = new int[widthPx * heightPx];
        for (int y = 0; y < heightPx; y++) {
            for (int x = 0; x < widthPx; x++) {
                pixels[y * widthPx + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, widthPx, 0, 0, widthPx, heightPx);
        if (logo != null) {
            int w = widthPx / 5, h = heightPx / 5;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect((widthPx - w) / 2, (heightPx - h) / 2, (widthPx + w) / 2, (heightPx + h) / 2), null);
        }
        return bitmap;
    }

    /**
     * Stores the picture as a JPEG in the phone's pictures; nothing when there is none.
     */
    public static void savePicture(Context ctx, Bitmap bmp, String fileName) {
        if (bmp == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            Uri uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = ctx.getContentResolver().openOutputStream(uri);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            GLog.e(TAG, "savePicture " + e);
        }
    }
}
