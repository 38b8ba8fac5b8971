/*
 * Declares every operation the camera pages call on a camera: connecting and freeing by device id,
 * starting video, moving and flipping the picture, two-way audio, SD card and recording settings,
 * WiFi, time, password and event search. All methods return nothing, so results reach the page
 * only through the CameraCallBackInterface set on the camera. Concrete subclasses supply the SDK
 * calls.
 */
package com.evsabex.ismartandroid2.camera;

import android.app.Activity;

import com.ipcamer.demo.WifiBean;
import com.tutk.IOTC.Camera;

import java.util.Calendar;

/**
 * An IP camera as the camera pages drive it, whatever SDK is behind it. Replies and states come
 * back through the CameraCallBackInterface.
 */
public abstract class AbstractCamera {

    /**
     * Gives the SDK's own Camera object, for code that needs to talk to it directly.
     */
    public abstract Camera getCamera();

    public abstract void initCameraParams(Activity activity);

    public abstract void connectCamera(String strDID, String strUser, String strPwd);

    public abstract void freeCamera(String strDID);

    public abstract void startCameraVideo(String strDID, int streamType);

    public abstract void setCallBackInterface(CameraCallBackInterface callBackInterface);

    /** 0 up, 1 down, 2 left, 3 right */
    public abstract void setControDirection(int command);

    public abstract void pauseCamera();

    public abstract void freeRegisterIOTCListener();

    /** 0 normal, 1 flip, 2 mirror, 3 both */
    public abstract void setVdioFlip(int mode);

    public abstract void startListening();

    public abstract void startSpeaking();

    public abstract void stopListening();

    public abstract void stopSpeaking();

    public abstract void setRecoringMode(int mode);

    public abstract void getCameraSystemParams();

    public abstract void formateSDCard();

    public abstract void setCameraRecordingModel(int index);

    public abstract void setCameraEventSensitive(int index);

    public abstract void getCameraEventAlertSetting();

    public abstract void getCameraRecoringSetting();

    public abstract void scanWIFI();

    /**
     * rebootCamera takes the device id explicitly, as do the time and password methods below,
     * while most others take none.
     */
    public abstract void rebootCamera(String deviceId);

    public abstract void setWIFI(WifiBean wifi);

    public abstract void setCameraVideoQuality(int index);

    public abstract void getCurrentWIFI();

    /**
     * Takes the device id, a zone and a tz value, an int flag for NTP and the NTP server name.
     */
    public abstract void setTime(String did, int zone, int tz, int ntpEnable, String ntpServer);

    public abstract void getTime(String did);

    public abstract void setCameraPassword(String deviceId, String userId, String oldPassword, String newPassword);

    public abstract void searchEventVideoList(Calendar startTime);
}
