/*
 * Scans a QR code from the camera preview. onCreate limits the reader to QR codes and waits for
 * the preview surface. surfaceCreated opens the camera once the camera permission is held, asking
 * for it first on Android 6 and later. Each preview frame is decoded from its luminance plane, and
 * the first decoded text goes to found. found closes the camera and either answers the caller or
 * starts AddDeviceActivity. The camera is closed when the surface goes away, on an error, and on a
 * result, and mHolder tracks whether a surface exists.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Collections;

/**
 * The QR code scanner: reads the camera picture until a code is found, then answers RESULT_OK
 * with the code ("result") and the device type it was opened for ("devicesType", from extra
 * "type"). Opened by no caller waiting for it (the account screen's package scan), it hands the
 * code to the add-device screen.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "MipcaActivityCapture";
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * The preview surface, or null while there is none; openCamera needs it.
     */
    private SurfaceHolder mHolder;
    /**
     * Null whenever no camera is held, which closeCamera relies on.
     */
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Restricts decoding to QR codes, so other barcode formats in view are ignored.
        mReader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE)));
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // Runtime permissions exist only from Android 6 (M); below it the install-time grant is
        // enough, and checkSelfPermission is only reached where it exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult with request code 1.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted. That, a denial, or a surface that is
        // already gone all close the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mHolder != null) {
            openCamera();
        } else {
            finish();
        }
    }

    private void openCamera() {
        try {
            // Camera.open opens the first back-facing camera. Any failure from here on, including
            // a null camera, lands in the catch.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            GLog.e(TAG, "camera " + e);
            // Releases a camera that opened but failed at a later step, so it is not left held.
            closeCamera();
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The frame callback is removed before the preview stops, so no frame arrives after
            // release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview comes in the default NV21 layout, whose first width*height bytes are the
        // luminance. PlanarYUVLuminanceSource reads only that part; the crop covers the whole
        // frame, and false means no horizontal flip.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            // decodeWithState keeps the QR-only hints set in onCreate, whereas
            // MultiFormatReader.decode(image) would clear them.
            found(mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (ReaderException e) {
            // no code in this picture
        } finally {
            // Runs after both a hit and a miss, clearing the reader's state before the next frame.
            mReader.reset();
        }
    }

    private void found(String text) {
        // Stops the frame callbacks first, so a later frame does not call found again.
        closeCamera();
        Intent result = new Intent().putExtra("result", text).putExtra("devicesType", getIntent().getStringExtra("type"));
        // getCallingActivity is null unless this screen was started with startActivityForResult.
        if (getCallingActivity() == null) {
            // The same extras, "result" and "devicesType", go in the intent to the add-device
            // screen.
            startActivity(result.setClass(this, AddDeviceActivity.class));
        } else {
            setResult(RESULT_OK, result);
        }
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that a late permission grant does not open a camera with no surface.
        mHolder = null;
        closeCamera();
    }

    /**
     * Closes without setting a result, so a waiting caller gets RESULT_CANCELED.
     */
    public void back(View v) {
        finish();
    }
}
