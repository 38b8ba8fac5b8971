/*
 * Sets up the application process: it enables MultiDex, loads gateway data and the SDK, registers
 * media-button and headset receivers, schedules a repeating keep-alive alarm, installs a crash
 * handler and sets up image caching. All of this startup runs only when the process name does not
 * contain ":remote". The application also works as an app-wide store reached through getApp(). It
 * holds the current user, device keys, camera, the security map, UI flags and the current room,
 * which it persists in the "CONFIG" shared preferences.
 */
package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageLoaderUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.ISmartManager;
import com.evsabex.ismartandroid2.adapter.SecurityLightItem;
import com.evsabex.ismartandroid2.broadcastreceiver.MediaButtonBroadcastReceiver;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.controlService.KeepAliveReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class iSmartApplication extends Application {
    private static final String TAG = "iSmartApplication";
    /**
     * Set only in onCreate of a process whose name lacks ":remote"; before that, and in any other
     * process, getApp() returns null.
     */
    private static iSmartApplication app;
    private iSmartUser ismartuser;
    private List<Map<String, String>> deviceKeys;
    public Map<String, SecurityLightItem> securityMap = new HashMap<String, SecurityLightItem>();

    public boolean enableVibrator = true;
    public boolean enableShake = true;
    public boolean enableFinger = false;
    public boolean isFingerOk = false;
    public boolean newVersion = false;
    public boolean isJustOpen = true;
    public static String AppVersion = "EN";
    /**
     * Loaded from the "CONFIG" preferences key "EnviromentDataStandard" during onCreate,
     * defaulting to 0.
     */
    public static int enviromentStandard = 0;

    public static iSmartApplication getApp() {
        return app;
    }

    private Activity addBoxActivity;
    private AbstractCamera camera;

    public AbstractCamera getCamera() {
        return camera;
    }

    public void setCamera(AbstractCamera camera) {
        this.camera = camera;
    }

    private boolean roomFragmentsModify = true;

    public boolean getRoomFragmentsModify() {
        return roomFragmentsModify;
    }

    public void setRoomFragmentsModify(boolean modify) {
        roomFragmentsModify = modify;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files before any of their classes are loaded, which is why it
        // sits in attachBaseContext and not in onCreate.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {

        GLog.i(TAG, "onCreate");

        String processName = SystemUtil.getProcessName(this, android.os.Process
                .myPid());
        GLog.i(TAG, "processName:" + processName);

        // A plain substring test, so any process whose name includes ":remote" skips the whole
        // setup, including the assignment of app.
        if (!processName.contains(":remote")) {
            super.onCreate();
            VersionHelper.setUp(this);
            //默认加载出厂网关
            ISmartManager.loadGateway(this);
            // Must be set before setTimer runs, because setTimer builds its PendingIntent with
            // getApp() as the context.
            app = this;

            ISmartManager.init(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // 注册mediaButton
                ComponentName mediaButtonReceiver = new ComponentName(
                        getPackageName(),
                        MediaButtonBroadcastReceiver.class.getName());

                AudioManager audioManager = (AudioManager) this
                        .getSystemService(Context.AUDIO_SERVICE);
                // Routes media-button presses to MediaButtonBroadcastReceiver through the
                // AudioManager registration API.
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
            }
            MediaButtonBroadcastReceiver mReceiver = new MediaButtonBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

            registerReceiver(mReceiver, intentFilter);
            enviromentStandard = this.getSharedPreferences("CONFIG",
                    Context.MODE_PRIVATE).getInt("EnviromentDataStandard", 0);

            // Starts the keep-alive broadcast every 3 minutes, which is 180000 ms.
            setTimer(3);

            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(this, this);

            initPush();

            String path = getCacheDir().getAbsolutePath() + "/CacheImage";
            ImageLoaderUtil.initImageLoader(this, path);
        }


    }

    private void initPush() {
    }

    public void setTimer(float minutes) {
        Intent it = new Intent(this, KeepAliveReceiver.class);
        it.setAction(GConstant.ACTION_KEEP_ALIVE);

        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // call, so AlarmManager replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(iSmartApplication
                .getApp(), 78787878, it, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fractions are truncated toward zero: 3 gives 180000 ms and 0.5 gives 30000 ms.
        int time = (int) (60 * 1000 * minutes);
        long firstime = System.currentTimeMillis() + time;
        AlarmManager am = (AlarmManager) getSystemService(iSmartApplication.ALARM_SERVICE);
        // RTC_WAKEUP can wake the device. The first broadcast comes one interval from now, and
        // later ones repeat at the same interval.
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstime, time, pi); // 重复在这个时间段执行.
    }


    public iSmartUser getIsmartuser() {
        return ismartuser;
    }

    public void setIsmartuser(iSmartUser ismartuser) {
        this.ismartuser = ismartuser;
    }


    public int getMemoryCacheSize() {
        int memClass = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // memClass is in megabytes, so one eighth of the heap limit is used: a memClass of 64
        // gives 64 × 1048576 / 8 = 8388608 bytes.
        return (1024 * 1024 * memClass) / 8;
    }

    public List<Map<String, String>> getDeviceKeys() {
        return deviceKeys;
    }

    public void setDeviceKeys(List<Map<String, String>> deviceKeys) {
        this.deviceKeys = deviceKeys;
    }

    private Room currentRoom;

    public Room getCurrentRoom() {
        // Loaded lazily from the "currentRoom" preference, with 0 as the default id. If the lookup
        // returns null, the next call tries again.
        if (currentRoom == null) {
            SharedPreferences spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            currentRoom = RoomManager.getInstance(getApplicationContext()).getRoomById(spf.getInt("currentRoom", 0));
            return currentRoom;
        }
        return currentRoom;
    }

    public void setCurrentRoom(Room currentRoom) {
        SharedPreferences spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // commit writes synchronously before the cache is updated, and a null room would throw at
        // getId.
        spf.edit().putInt("currentRoom", currentRoom.getId()).commit();
        this.currentRoom = currentRoom;
    }

    public void setBoxActivity(Activity mAddBoxActivity) {
        this.addBoxActivity = mAddBoxActivity;

    }

    /**
     * setBoxActivity must have been called first, otherwise addBoxActivity is null and this throws.
     */
    public void finishBoxActivity() {
        addBoxActivity.finish();

    }

    @Override
    public void onTerminate() {
        GLog.d(TAG, "onTerminate");
        super.onTerminate();
    }
}
