/*
 * Takes push payloads as a JSON string in each intent's "data" extra and routes them by their
 * "pushType" number. The kinds handled are power and security alarms, smart lock events, finished
 * scenes, account password changes, firmware updates and mini doorbell visits. Pushes are dropped
 * when no login password is stored, unless the build is debuggable. Handlers that look up "devMac"
 * do nothing for an unknown device. When the app is in the foreground the handlers open a dialog
 * activity; otherwise they post a notification whose PendingIntent opens a related screen.
 * Password-change handling passes through a Handler on the main thread that onCreate builds.
 */
package com.evsabex.ismartandroid2.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.FaceGroupModel;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;
import com.evsabex.ismartandroid2.ui.settings.PasswordChangedAlarmActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PUSH_TYPE_ constants are the values of the payload's "pushType" field, and onHandleIntent
 * compares against them one by one. Any other value is read and then ignored.
 */
public class PushHandlerService extends IntentService {

    //报警
    public static final int PUSH_TYPE_SECURITY = 0X01;
    //电力
    public static final int PUSH_TYPE_OUTLET = 0X02;
    //智能锁push
    public static final int PUSH_TYPE_LOCK = 0X03;
    //IFTTT push
    public static final int PUSH_TYPE_IFTTT = 0X04;
    //封号
    public static final int PUSH_TYPE_USER = 0X05;
    //设备升级
    public static final int PUSH_TYPE_DEIVCE_UPDATE = 0X06;
    //微型可视门铃
    public static final int PUSH_TYPE_MINI_DOORBELL = 0x07;

    /**
     * Built in onCreate, which runs on the main thread, so the Handler is bound to the main
     * Looper. handleUserMsg posts MSG_PWSSWORD_CHANGE to it from the worker thread.
     */
    private Handler mHandler;
    private static final int MSG_PWSSWORD_CHANGE = 0x01;
    private static final String TAG = "PushHandlerService";
    private List<FaceGroupModel> mFaceModels;

    /**
     * The name passed to the IntentService constructor names its worker thread. onHandleIntent
     * runs on that thread and handles one intent at a time.
     */
    public PushHandlerService() {
        super("PushHandlerService");

    }

    /**
     * Turns a lock alarm code into one sentence, always ending in "," plus please_note. Codes 1 to
     * 4 match the numbers getAlarmType returns. Any code outside 1 to 8 returns "".
     */
    public static String buildLockMsg(Context context, String deviceName, String userName, int alarmType) {
        String msg = "";
        switch (alarmType) {
            case 0x04:
                // With no opener name the text reads device + opened. With a name it reads user +
                // opened + device, e.g. "Tom", "Door" gives "Tom" + opened + "Door" + "," +
                // please_note.
                if ("".equals(userName)) {
                    msg = deviceName + context.getString(R.string.opened);
                } else {
                    msg = userName + context.getString(R.string.opened) + deviceName;
                }
                msg += "," + context.getString(R.string.please_note);
                break;
            case 0x03:
                msg = deviceName + context.getString(R.string.LOWER_POWER_ALARM_FORMAT) + "," + context.getString(R.string.please_note);
                break;
            case 0x01:
                msg = deviceName + context.getString(R.string.PICK_LOCK_ALARM_FORMAT) + "," + context.getString(R.string.please_note);
                break;
            case 0x02:
                msg = deviceName + context.getString(R.string.TRY_SIXTIMES_ALARM_FORMAT) + "," + context.getString(R.string.please_note);
                break;
            case 0x05:
                msg = deviceName + context.getString(R.string.set_up_defence) + "," + context.getString(R.string.please_note);
                break;
            case 0x06:
                msg = deviceName + context.getString(R.string.remove_defence) + "," + context.getString(R.string.please_note);
                break;
            case 0x07:
                msg = deviceName + context.getString(R.string.open_by_hijack) + "," + context.getString(R.string.please_note);
                break;
            case 0x08:
                msg = deviceName + context.getString(R.string.open_by_key) + "," + context.getString(R.string.please_note);
                break;
        }
        return msg;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Calling startActivity from the main thread here, rather than from the IntentService
        // worker, lets the password screen start after onHandleIntent has returned.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PWSSWORD_CHANGE:
                        Intent it = new Intent(PushHandlerService.this,
                                PasswordChangedAlarmActivity.class);
                        // The context is a Service, not an Activity, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);

                        break;
                }
            }
        };
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no payload, so it is skipped.
        if (intent == null) {
            return;
        }

        // An empty or missing "login_password" means no user is signed in. handleUserMsg removes
        // this value when the password changes, so every later push is dropped here. Debuggable
        // builds skip the check.
        if (getSharedPreferences("CONFIG", MODE_PRIVATE).getString("login_password", "").equals("") && !SystemUtil.isDebugable(this)) {
            return;
        }

        String msg = intent.getStringExtra("data");
        if (msg == null) {
            return;
        }
        try {
            // Bad JSON or a missing "pushType" throws JSONException and is only logged. A
            // JSONException from any handler below also ends here, so a malformed push shows
            // nothing.
            JSONObject object = new JSONObject(msg);
            int pushType = object.getInt("pushType");
            GLog.d(TAG, "pushType:" + pushType);
            // Outlet and security pushes share one handler, which chooses its target screen and
            // whether to store history from the pushType.
            if (pushType == PUSH_TYPE_OUTLET || pushType == PUSH_TYPE_SECURITY) {
                handleAlarm(this, object, pushType);
            } else if (pushType == PUSH_TYPE_LOCK) {
                handlLockPush(this, object, pushType);
            } else if (pushType == PUSH_TYPE_IFTTT) {
                handleIFTTTMsg(this, object);
            } else if (pushType == PUSH_TYPE_USER) {
                handleUserMsg(this, object);
            } else if (pushType == PUSH_TYPE_DEIVCE_UPDATE) {
                handleDeviceUpdateMsg(this, object);
            } else if (pushType == PUSH_TYPE_MINI_DOORBELL) {
                handleMiniDoorMsg(this, object);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理微型可视门铃的消息推送
     *
     * @param context 应用上下文
     * @param object  推送的内容
     */
    public void handleMiniDoorMsg(Context context, JSONObject object) {
        GLog.i(object.toString());
        try {
            // "devMac", "type" and "operation" are required, and a missing one aborts the push in
            // the catch below. "pushId" is optional and defaults to "".
            String mac = object.getString("devMac");
            int fun = object.getInt("type");
            String filePath = object.getString("operation");
            String pushId = object.optString("pushId", "");

            filePath = "http://" + PublishHelper.getControlServerIP() + filePath;
            GLog.d(TAG, "mac:" + mac);
            DoorBell d = new DoorBell();
            d.setServerId(pushId);
            d.setDeviceType(1); //微型可视门铃为1
            d.setMac(mac);
            d.setPath(filePath);
            d.setFun(fun);
            // The stored time is when this device got the push, in Date.toString() form, not a
            // time sent by the server.
            d.setTime(new Date(System.currentTimeMillis()).toString());
            d.setData("");

            // The record is inserted only when the MAC matches a known device, so pushes for
            // unknown doorbells leave no trace.
            Device device = RoomManager.getInstance(context).searchDevice(mac);
            if (device != null) {
                DoorBellManager.getInstance().insertDoorBell(d);
                String title = context.getString(R.string.zq_notice);
                String des = buildDoorbellPushInfo(context, object);
                // When fun is 2, a fixed message replaces the face-detection text. The background
                // notification also uses the alarm sound instead of the doorbell sound.
                if (fun == 2) {
                    des = context.getString(R.string.doorbell_tip_2);
                }
                // For example, a device named "Gate" gives doorbell label + "(Gate):" + the
                // description.
                String txt = context.getString(R.string.doorbell) + "(" + device.getName() + ")" + ":" + des;
                if (SystemUtil.isRunningForeground(context)) {
                    Intent it = new Intent(this, TipDialog.class);
                    it.putExtra("TipMessage", txt);
                    it.putExtra("success", true);
                    it.putExtra("type", "doorbell");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("doorbell", d);
                    it.putExtras(bundle);
                    // SINGLE_TOP hands the intent to a TipDialog already on top instead of
                    // stacking a second one.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                } else {
                    Intent it = new Intent(this, DoorBellMiniDetailInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("doorbell", d);
                    it.putExtras(bundle);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // PendingIntents in this service all use request code 0. With
                    // FLAG_UPDATE_CURRENT, a later notification for the same activity replaces the
                    // extras of the earlier one, so only the latest doorbell record is opened.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    if (2 == fun) {
                        SystemUtil.sendNotification(this, pendingIntent, title, txt, R.raw.alarm);
                    } else {
                        SystemUtil.sendNotification(this, pendingIntent, title, txt, R.raw.doorbell);
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * A negative count gives "". Chinese uses the digits. Other languages take a word from the
     * table at index num - 1, which covers 1 to 5, e.g. 3 gives "three" and 1 gives "a"; other
     * counts are given as digits.
     */
    private String numStr(int num) {
        String strNum;
        if (num < 0) {
            strNum = "";
        } else {
            Configuration config = getResources().getConfiguration(); // 获取系统设置对象
            Locale locale = config.locale; // 取得当前设置的 locale
            String language = locale.getLanguage(); // 获取当前系统语言
            String[] splitStr = new String[]{"a", "two", "three", "four", "five"};
            // Only Chinese locales show the plain digit. Every other language gets the English
            // word table.
            if (language.endsWith("zh")) {//中文
                strNum = String.valueOf(num);
            } else {
                strNum = num >= 1 && num <= splitStr.length ? splitStr[num - 1] : String.valueOf(num);
            }
        }
        return strNum;
    }


    /**
     * Needs "devMac" and "newVersion". A missing field is caught and logged here instead of
     * propagating. An unknown device gets no message.
     */
    private void handleDeviceUpdateMsg(Context context, JSONObject object) {
        try {
            String mac = object.getString("devMac");
            String ver = object.getString("newVersion");
            GLog.d(TAG, "mac:" + mac);
            GLog.d(TAG, "ver:" + ver);
            Device device = RoomManager.getInstance(context).searchDevice(mac);
            if (device != null) {
                String title = context.getString(R.string.zq_notice);
                // For example, device "Lamp" and version "2.1" give "Lamp" + device_update_tip +
                // "2.1".
                String txt = device.getName() + context.getString(R.string.device_update_tip) + ver;
                if (SystemUtil.isRunningForeground(context)) {
                    Intent it = new Intent(this, TipDialog.class);
                    it.putExtra("TipMessage", txt);
                    it.putExtra("success", true);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                } else {
                    Intent it = new Intent(this, SplashActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    SystemUtil.sendNotification(this, pendingIntent, title, txt);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 4 is acted on, which builds a scene_execution_completed message. Other types
     * return silently.
     */
    private void handleIFTTTMsg(Context context, JSONObject object) throws JSONException {

        int type = object.getInt("type");
        if (type == 4) {
            String sceneName = object.getString("operation");
            // The value is discarded, but reading it means a push without "failCount" throws
            // JSONException and shows nothing.
            object.getInt("failCount");
            // Names with this prefix are treated as string resource names and turned into their
            // localized text.
            if (sceneName.startsWith("ixdelor_")) {
                sceneName = SystemUtil.getStringByName(context, sceneName);
            }
            String title = context.getString(R.string.zq_notice);
            String txt = sceneName + context.getString(R.string.scene_execution_completed);

            // This broadcast is sent before, and regardless of, the foreground check, so any
            // listening screen refreshes its scene state.
            Intent bit = new Intent(GConstant.UI_SCENE_CHANGE_ACTION);
            sendBroadcast(bit);
            if (SystemUtil.isRunningForeground(context)) {
                Intent it = new Intent(this, TipDialog.class);
                it.putExtra("TipMessage", txt);
                it.putExtra("success", true);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            } else {
                Intent it = new Intent(this, SplashActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                SystemUtil.sendNotification(this, pendingIntent, title, txt);
            }
        }

    }

    /**
     * Called only from handleAlarm for security pushes, after that method has found the device by
     * the same MAC. The room is resolved from the device's room id. One unread ("0") history row
     * is stored with the signed-in login name. "NEED_REFRESH_DATA" is then broadcast so open
     * screens reload.
     */
    private void insertAlertData(Context context, JSONObject object) throws JSONException {

        Device device = RoomManager.getInstance(context).searchDevice(object.getString("devMac"));
        String room = RoomManager.getInstance(context).getRoomById(device.getRoomId()).getName();
        String devMac = object.getString("devMac");
        String time = object.getString("time");
        String isRead = "0";

        SafetyDeviceAlarmHistoryModel mdoel = new SafetyDeviceAlarmHistoryModel();
        mdoel.setDevMac(devMac);
        mdoel.setRoom(room);
        mdoel.setTime(time);
        mdoel.setRead(isRead);
        mdoel.setDevType(device.getRctype());
        //为了显示设备名称，避免保存数据库后还要查询设备表取出来设备名称
        mdoel.setDevName(device.getName());
        // optString returns "" for a missing type, and like any unlisted string it maps to code 0.
        mdoel.setType(getAlarmType(object.optString("type")));
        String user = context.getSharedPreferences("CONFIG", MODE_PRIVATE).getString("login_name", "");
        mdoel.setUserName(user);

        List<SafetyDeviceAlarmHistoryModel> list = new ArrayList<>();
        list.add(mdoel);
        SecurityAlermHistoryManager.getInstance().insertAlermHistory(list);
        Intent intent = new Intent("NEED_REFRESH_DATA");
        sendBroadcast(intent);

    }

    /**
     * Only known devices are processed. A missing or null "openLockUser" becomes "". The opener
     * name may be resolved through a blocking lookup before the history row is saved. The
     * foreground path opens CustomDialog with target 1; otherwise a notification leads to
     * SmartLockAlarmHistoryActivity.
     */
    private void handlLockPush(Context context, JSONObject object, int pushType) throws JSONException {
        Device device = RoomManager.getInstance(context).searchDevice(object.getString("devMac"));
        if (device != null) {
            String name = device.getName();
            String roomName = RoomManager.getInstance(context).getRoomById(device.getRoomId()).getName();
            String userName = "";
            if (!object.isNull("openLockUser")) {
                userName = object.getString("openLockUser");
            }
            String time = object.getString("time");
            int type = object.getInt("type");

            int openMethod = 0;
            int raw = R.raw.alarm;
            // Only type 4 reads "openMethod", and it passes 0 in place of the alarm sound. All
            // other types keep openMethod 0, so no name lookup happens for them.
            if (type == 4) {
                openMethod = object.getInt("openMethod");
                raw = 0;
            }
            userName = getUserNameByOpenMethod(device.getAddr(), userName, openMethod);

            GLog.i(TAG, "---userName=" + userName);
            SmartLockHistory slh = new SmartLockHistory();
            slh.setUserName(userName);
            slh.setType(type);
            slh.setOpenMethod(openMethod);
            slh.setRoom(roomName);
            slh.setDevMac(device.getAddr());
            slh.setDevName(name);
            slh.setTime(time);
            DeviceManager.getInstance().addSmartLockHistory(slh, null);

            Intent i = null;
            String title = context.getResources().getString(R.string.alarm_tip);
            // The message is built from the resolved user name, so an id such as "12" shows the
            // looked-up name when one is found.
            String msg = PushHandlerService.buildLockMsg(this, name, userName, type);
            if (SystemUtil.isRunningForeground(context)) {
                i = new Intent(context, CustomDialog.class);
                i.putExtra("headTitle", title);
                i.putExtra("replaceTip", msg);
                i.putExtra("sureText", context.getResources().getString(R.string.check));
                i.putExtra("cancleText", context.getResources().getString(R.string.cancle));
                i.putExtra("target", 1);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(i);
            } else {
                i = new Intent(context, SmartLockAlarmHistoryActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                SystemUtil.sendNotification(context, pIntent, title, msg, raw);
            }
        }
    }

    /**
     * Returns true once an alert has been shown or posted. It returns false when the MAC is
     * unknown or a smart lock alert is suppressed. Outlet alerts lead to the power screen;
     * security alerts are stored first and lead to the alarm history.
     */
    private boolean handleAlarm(Context context, JSONObject object, int pushType) throws JSONException {
        boolean result;
        Device device = RoomManager.getInstance(context).searchDevice(object.getString("devMac"));
        if (device != null) {
            String name = device.getName();

            // Smart lock alarms within 6 seconds of the last recorded open are dropped. For
            // example, lastTime 1000 and now 1004 gives 4 < 6, so nothing is shown; at 1006 the
            // alert goes through.
            if (device != null && device.getRctype().equals("SMART_LOCK")) {
                SmartLockModel sModel = DeviceManager.getInstance().getSmartLockInfoSyn(device.getId());
                if (sModel != null) {
                    long lastTime = sModel.getLastTime();
                    // Dividing the millisecond clock by 1000 compares it in seconds against
                    // lastTime.
                    long curTime = System.currentTimeMillis() / 1000;
                    if (curTime - lastTime < 6) {
                        //如果上次开锁时间与现在的时间差小于6秒，则不接受报警信息
                        return false;
                    }
                }
            }
            // A null or missing "type" gives the generic alert.
            String alertMsg = null;
            if (!object.isNull("type")) {
                alertMsg = getPowerControlAlertMsg(context, name, object.getString("type"));
            } else {
                alertMsg = String.format(context.getResources().getString(R.string.accpet_a_alert), name, null);
            }
            Intent i = null;
            // The outlet path passes the device to PowerCaculatorActivity. The security path
            // stores the history row here, before any dialog or notification appears.
            if (pushType == PUSH_TYPE_OUTLET) {
                i = new Intent(context, PowerCaculatorActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("deviceinfo", device);
                i.putExtras(b);
            } else {
                i = new Intent(context, SecurityAlermHistoryActivity.class);
                insertAlertData(this, object);
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The PendingIntent is built on both paths but used only when the app is in the
            // background.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            String title = context.getResources().getString(R.string.alert_tips);
            if (SystemUtil.isRunningForeground(context)) {
                Bundle bundle = new Bundle();
                bundle.putString("headTitle", title);
                bundle.putString("replaceTip", alertMsg);
                bundle.putString("sureText", context.getResources().getString(R.string.check));
                bundle.putString("cancleText", context.getResources().getString(R.string.cancle));
                // These booleans tell CustomDialog which screen to open when the user presses the
                // check button.
                if (pushType == PUSH_TYPE_OUTLET) {
                    bundle.putBoolean("isNeedIntentPowerControl", true);
                } else {
                    bundle.putBoolean("isNeedIntentAlermHistory", true);
                }
                bundle.putSerializable("deviceinfo", device);//传递一个Serializable对象
                Intent intentDialog = new Intent(context, CustomDialog.class);
                intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentDialog.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentDialog.putExtras(bundle);
                context.startActivity(intentDialog);
            } else {
                SystemUtil.sendNotification(context, pIntent, title, alertMsg, R.raw.alarm);
            }

            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Compares the type without regard to case. The first six types fill accpet_a_alert with the
     * device name and a phrase. SECURITY_ALARM_FORMAT and PICK_LOCK_ALARM_FORMAT use their own
     * templates with only the device name. Anything else passes null as the second format
     * argument.
     */
    private String getPowerControlAlertMsg(Context context, String deviceName, String alarmType) {
        String msg = "";
        int result = 0;
        GLog.i(TAG, "alarm type:" + alarmType);
        if (alarmType.equalsIgnoreCase("OVER_VOL_ALARM_FORMAT")) {
            result = R.string.string_over_voltage_1;
            msg = String.format((context.getResources().getString(R.string.accpet_a_alert)), deviceName,
                    getResources().getString(result));
        } else if (alarmType.equalsIgnoreCase("UNDER_VOL_ALARM_FORMAT")) {
            result = R.string.string_less_voltage_1;
            msg = String.format((context.getResources().getString(R.string.accpet_a_alert)), deviceName,
                    getResources().getString(result));
        } else if (alarmType.equalsIgnoreCase("OVER_LOAD_ALARM_FORMAT")) {
            result = R.string.string_heavy_voltage_1;
            msg = String.format((context.getResources().getString(R.string.accpet_a_alert)), deviceName,
                    getResources().getString(result));
        } else if (alarmType.equalsIgnoreCase("UNDER_LOAD_ALARM_FORMAT")) {
            result = R.string.string_light_voltage_1;
            msg = String.format((context.getResources().getString(R.string.accpet_a_alert)), deviceName,
                    getResources().getString(result));
        } else if (alarmType.equalsIgnoreCase("LOAD_LOSE_ALARM_FORMAT")) {
            result = R.string.string_unuseless_1;
            msg = String.format((context.getResources().getString(R.string.accpet_a_alert)), deviceName,
                    getResources().getString(result));
        } else if (alarmType.equalsIgnoreCase("OPEN_LOCK_ALARM_FORMAT")) {
            result = R.string.open;
            msg = String.format((context.getResources().getString(R.string.accpet_a_alert)), deviceName,
                    getResources().getString(result));
        } else if (alarmType.equalsIgnoreCase("SECURITY_ALARM_FORMAT")) {
            msg = String.format((context.getResources().getString(R.string.SECURITY_ALARM_FORMAT_TIP))
                    , deviceName);
        } else if (alarmType.equalsIgnoreCase("PICK_LOCK_ALARM_FORMAT")) {
            msg = String.format((context.getResources().getString(R.string.PICK_LOCK_ALARM_FORMAT_TIP))
                    , deviceName);
        } else {
            msg = String.format((context.getResources().getString(R.string.accpet_a_alert)), deviceName, null);
        }

        return msg;
    }

    /**
     * Maps the alarm type string to the lock codes buildLockMsg switches on. Any other string
     * gives 0. The caller passes optString's result, which is never null here.
     */
    private int getAlarmType(String typeStr) {

        int result = 0;
        switch (typeStr) {
            case "OPEN_LOCK_ALARM_FORMAT":
                result = 4;
                break;
            case "PICK_LOCK_ALARM_FORMAT":
                result = 1;
                break;
            case "TRY_SIXTIMES_ALARM_FORMAT":
                result = 2;
                break;
            case "LOWER_POWER_ALARM_FORMAT":
                result = 3;
                break;
        }

        return result;
    }

    /**
     * Acts only on type 1, and only while the app holds a signed-in user. That user is cleared and
     * the stored password removed. The foreground path shows the password screen through mHandler;
     * the background path posts a notification and broadcasts a password change.
     */
    private void handleUserMsg(Context context, JSONObject object) throws JSONException {
        int userAction = object.getInt("type");
        if (userAction == 1) {
            if (iSmartApplication.getApp().getIsmartuser() != null) {
                iSmartApplication.getApp().setIsmartuser(null);
                // Passing null to SharedPreferences.Editor.putString removes the key. commit()
                // writes it at once, so the very next push already fails the password check in
                // onHandleIntent.
                getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putString("login_password", null).commit();
                if (SystemUtil.isRunningForeground(this)) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_PWSSWORD_CHANGE;
                    msg.obj = getString(R.string.password_change);
                    mHandler.sendMessage(msg);
                } else {
                    Intent it = new Intent(this, SplashActivity.class);
                    // CLEAR_TASK together with NEW_TASK makes the splash screen start a fresh
                    // task, dropping the signed-in screens behind it.
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, it,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    SystemUtil.sendNotification(this,
                            pendingIntent,
                            getString(R.string.zq_notice),
                            getString(R.string.password_change));
                    Intent it1 = new Intent();
                    it1.setAction("com.ixdelor.user.passwordchange");
                    sendBroadcast(it1);
                }
            } else {
                GLog.i(TAG, "未登陆");
            }
        }
    }

    /**
     * 把开锁方式对应的userId转换成对应的userName
     *
     * @param openMethod 开锁方式
     */
    private String getUserNameByOpenMethod(String deviceAddr, String userId, int openMethod) {
        // Returns userId unchanged unless a lookup replaces it. A lookup happens only for the
        // open-method bits below and a numeric id from 0 to 999.
        if (userId == null) {
            return null;
        }

        //注意要用array因为java内部类中如果要用外部非final的局部变量，该变量必须是数组
        final String[] name = new String[]{userId};

        //只有这些开锁方式需要查询对应的用户名
        if (((openMethod & 1) == 1 || (openMethod & 2) == 2 || (openMethod & 8) == 8 || (openMethod & 0x10) == 0x10)) {
            if (NumberUtil.isNumber(userId)) {
                int userIdInt = Integer.valueOf(userId);
                // For example, "12" is looked up, while "1200" or a non-numeric name is returned
                // as is.
                if (userIdInt <= 999 && userIdInt >= 0) {
                    //查询是异步的，用lock等待查询结果返回
                    final byte[] lock = new byte[1];
                    // The worker thread holds the lock while it issues the request, and wait()
                    // releases it. A callback on another thread must take the same lock, so its
                    // notify() can only run once the wait has begun. The IntentService thread
                    // stays blocked until the callback arrives.
                    synchronized (lock) {
                        DeviceManager.getInstance().getSmartLockUserIDByUserId(deviceAddr, "" + userIdInt, new DataModifyHandler<UserIdNameModel>() {
                            @Override
                            public void onResult(UserIdNameModel userIDNameModel, Exception e) {
                                synchronized (lock) {
                                    if (userIDNameModel != null) {
                                        // A null model leaves name[0] as the original userId.
                                        name[0] = userIDNameModel.getUserName();
                                    }
                                    lock.notify();
                                }
                            }
                        });
                        try {
                            // If interrupted, the method returns whatever name[0] holds at that
                            // moment.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } //end if userId
            } //end if number
        } //end if openmethod

        GLog.i(TAG, "---name[0]=" + name[0]);
        return name[0];
    }


    /**
     * No "faceDetect" object gives the plain visit text. Inside it, "peopleNum" is required, and a
     * missing one returns "" after logging. Null "friends" or "strangers" count as "". A negative
     * count leaves "" too. For example, count 2, friends "x" and strangers "a-1" on an English
     * device give the friends template with "two" and "x", then ";" and the stranger phrase ending
     * in ".".
     */
    private String buildDoorbellPushInfo(Context context, JSONObject jsonO) {
        String info = "";

        String[] Strangers = new String[0];
        JSONObject jo = jsonO.optJSONObject("faceDetect");
        if (jo == null) {
            info = context.getString(R.string.doorbell_time_tip_1);
        } else {
            try {
                int pepoleNum = jo.getInt("peopleNum");
                String friends = jo.isNull("friends") ? "" : jo.optString("friends");
                String strangers = jo.isNull("strangers") ? "" : jo.optString("strangers");
                if (!jo.isNull("strangers")) {
                    // Each comma-separated stranger entry is later split on "-" into two parts.
                    Strangers = strangers.split(",");
                }
                if (pepoleNum == 0) {
                    info = context.getString(R.string.doorbell_time_tip_1);
                } else if (pepoleNum == 1) {
                    // A single person with no strangers listed is described with the friends text.
                    // Otherwise the plain visit text is followed by the stranger phrase.
                    if (strangers == null || strangers.equals("")) {//一个熟人
                        info = String.format(context.getString(R.string.doorbell_time_friend), numStr(pepoleNum), friends);
                    } else {//一个陌生人
                        info = context.getString(R.string.doorbell_time_tip_1) + buildSexAge(Strangers);
                    }
                } else if (pepoleNum > 1) {
                    if (strangers == null || strangers.equals("")) {
                        info = String.format(context.getString(R.string.doorbell_time_friends), numStr(pepoleNum), friends);
                    } else {
                        // With several people, the friends template holds the friend names when
                        // there are any, otherwise the stranger phrases. When both are present,
                        // the strangers follow after ";".
                        if (friends == null || friends.equals("")) {
                            info = String.format(context.getString(R.string.doorbell_time_friends), numStr(pepoleNum), buildSexAge(Strangers));
                        } else {
                            info = String.format(context.getString(R.string.doorbell_time_friends), numStr(pepoleNum), friends) + ";" +
                                    buildSexAge(Strangers);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GLog.i("pushinfo:", info);
        }

        return info;
    }

    /**
     * Joins one phrase per entry with ";" and ends the last one with ".". For example, ["a-1",
     * "b-2"] gives p1 + ";" + p2 + ".". An empty array gives "".
     */
    private String buildSexAge(String[] Strangers) {
        String phrases = "";
        Configuration config = getResources().getConfiguration(); // 获取系统设置对象
        Locale locale = config.locale; // 取得当前设置的 locale
        String language = locale.getLanguage(); // 获取当前系统语言
        // Index 0 holds the male word and index 1 the female word, which buildStrangers picks by
        // code "1" or "2".
        String[] splitStr = new String[]{getString(R.string.door_bell_male), getString(R.string.door_bell_female)};
        for (int m = 0; m < Strangers.length; m++) {
            String[] str = Strangers[m].split("-");
            if (m + 1 == Strangers.length) {
                phrases += buildStrangers(str, splitStr) + ".";
            } else {
                phrases += buildStrangers(str, splitStr) + ";";
            }

        }
        return phrases;
    }

    /**
     * Fills the msg_strangers template: "##" becomes the first part, and "$$" becomes the male
     * word for code "1" or the female word for code "2". Any other code returns the template
     * unchanged. The array needs at least two parts; an entry with no "-" makes str[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private String buildStrangers(String[] str, String[] splitStr) {
        String strangerStr = getString(R.string.msg_strangers);
        Configuration config = getResources().getConfiguration(); // 获取系统设置对象
        Locale locale = config.locale; // 取得当前设置的 locale
        String language = locale.getLanguage(); // 获取当前系统语言
        switch (str[1]) {
            case "1":
                strangerStr = strangerStr.replace("##", str[0]);
                strangerStr = strangerStr.replace("$$", splitStr[0]);
                break;
            case "2":
                strangerStr = strangerStr.replace("##", str[0]);
                strangerStr = strangerStr.replace("$$", splitStr[1]);
                break;
            default:
                break;
        }
        return strangerStr;
    }
}
