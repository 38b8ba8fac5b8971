package com.evsabex.ismartandroid2.ui.activity.camera;

import android.os.Bundle;

import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.camera.CameraTOTK;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.fragment.CameraFullScreenFragment;
import com.ixdelor.ismartandroid2.model.Device;

/**
 * The camera page: the camera of the "deviceinfo" extra (UID in addr, view password in systemid)
 * becomes the application's camera, shown full screen by CameraFullScreenFragment, which is
 * registered for the camera's callbacks before the connection starts.
 */
public class CameraActivity extends BaseActivity {
    private static final String USER = "admin";
    private AbstractCamera mCamera;
    private String mDid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        Device device = (Device) getIntent().getSerializableExtra("deviceinfo");
        mDid = device.getAddr();
        mCamera = new CameraTOTK();
        mCamera.initCameraParams(this);
        iSmartApplication.getApp().setCamera(mCamera);
        Bundle args = new Bundle();
        args.putString("DID", mDid);
        args.putString("username", USER);
        args.putString("password", device.getSystemid());
        CameraFullScreenFragment fragment = new CameraFullScreenFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        mCamera.connectCamera(mDid, USER, device.getSystemid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCamera.freeCamera(mDid);
        mCamera.freeRegisterIOTCListener();
        if (iSmartApplication.getApp().getCamera() == mCamera) {
            iSmartApplication.getApp().setCamera(null);
        }
    }
}
