/*
 * Turns a push message's JSON text into app actions. handlePush parses the text, reads the integer
 * "pushType" and passes the parsed object to one handler per type. Several handlers look up the
 * device by its "devMac" through RoomManager and do nothing when no device matches. Handlers that
 * act open a screen in a new task, and some also store a record or send a broadcast. Security
 * alarms are saved to the alarm history through insertAlertData before their screen opens, while
 * outlet alarms carry the device itself to their screen. One shared instance, holding the
 * application context, is reached through getInstance.
 */
package com.evsabex.ismartandroid2.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.DeviceInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchAlarmHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TPushHandle {

	private static final String TAG = TPushHandle.class.getSimpleName();

	// pushType 1:safety 2:power 3:lock 4:ifttt 5:user
	public static final int PUSH_TYPE_SECURITY = 1;
	public static final int PUSH_TYPE_OUTLET = 2;
	public static final int PUSH_TYPE_LOCK = 3;
	public static final int PUSH_TYPE_IFTTT = 4;
	public static final int PUSH_TYPE_USER = 5;
	/**
	 * Pushes announcing a new device firmware version.
	 */
	public static final int PUSH_TYPE_DEIVCE_UPDATE = 6;
	/**
	 * Alarm data from the mini doorbell.
	 */
	public static final int PUSH_TYPE_MINI_DOORBELL = 7;
	/**
	 * No constant has the value 8, so a push of type 8 matches no branch in handlePush and is
	 * ignored.
	 */
	public static final int PUSH_TYPE_AIRSWITCH = 9;

	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly built instance.
	 */
	private static volatile TPushHandle mInstance = null;
	private Context mContext = null;

	/**
	 * Keeps only the application context, so the long-lived instance does not hold on to an
	 * activity. The constructor is public, so callers can also build instances apart from the
	 * shared one.
	 */
	public TPushHandle(Context context) {
		this.mContext = context.getApplicationContext();
	}

	/**
	 * Only the context of the first call is used; the context passed to any later call is ignored.
	 */
	public static TPushHandle getInstance(Context context) {
		if (mInstance == null) {
			synchronized (TPushHandle.class) {
				if (mInstance == null) {
					mInstance = new TPushHandle(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Parsing null or empty text yields null, and then nothing happens. getIntValue gives 0 for a
	 * missing "pushType", which matches no branch.
	 */
	public void handlePush(String msg) {
		JSONObject data = JSONObject.parseObject(msg);
		GLog.i(TAG, msg);
		if (data != null) {
			int pushType = data.getIntValue("pushType");
			GLog.i(TAG, "pushType:" + pushType);
			// Outlet and security alarms share one handler, and handleAlarm picks the target
			// screen by checking pushType again.
			if (pushType == PUSH_TYPE_OUTLET || pushType == PUSH_TYPE_SECURITY) {
				handleAlarm(mContext, data, pushType);
			} else if (pushType == PUSH_TYPE_LOCK) {
				handlLockPush(mContext, data, pushType);
			} else if (pushType == PUSH_TYPE_IFTTT) {
				handleIFTTTMsg(mContext, data);
			} else if (pushType == PUSH_TYPE_USER) {
				handleUserMsg(mContext, data);
			} else if (pushType == PUSH_TYPE_DEIVCE_UPDATE) {// 设备升级
				handleDeviceUpdateMsg(mContext, data);
			}else if (pushType == PUSH_TYPE_MINI_DOORBELL) {// 小门铃报警数据
				handleMiniDoorMsg(mContext, data);
			}else if (pushType == PUSH_TYPE_AIRSWITCH) {// 空开报警数据
				handleAirSwitchHistory(mContext,data);
			}
		}
	}

	/**
	 * 处理小门铃的报警数据
	 * 
	 * @param context
	 * @param data
	 */
	private void handleMiniDoorMsg(Context context, JSONObject data) {
		GLog.i(data.toString());
		String mac=data.getString("devMac");
		int fun=data.getIntValue("type");
		String path=data.getString("operation");
		String serverId=data.getString("pushId");
		path = "http://" + PublishHelper.getControlServerIP() + path;
		GLog.d(TAG, "mac:"+mac);
		DoorBell doorbell=new DoorBell();
		doorbell.setServerId(serverId);
		doorbell.setDeviceType(1);
		doorbell.setMac(mac);
		doorbell.setPath(path);
		doorbell.setFun(fun);
		// The stored time is the local time of receipt in Date.toString form, not a time sent in
		// the push.
		doorbell.setTime(new Date(System.currentTimeMillis()).toString());
		doorbell.setData("");
		// A doorbell whose MAC matches no known device is dropped: nothing is stored and no screen
		// opens.
		Device device = RoomManager.getInstance(context).searchDevice(mac);
		if (device != null) {
			GLog.i(device.getName());
			// The record is stored before the detail screen starts and is also passed to that
			// screen as a Serializable under "doorbell".
			DoorBellManager.getInstance().insertDoorBell(doorbell);
			Intent it = new Intent(context, DoorBellMiniDetailInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("doorbell", doorbell);
			it.putExtras(bundle);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);

		}
	}

	/**
	 * 设备升级的数据
	 * 
	 * @param context
	 * @param data
	 */
	private void handleDeviceUpdateMsg(Context context, JSONObject data) {
		String mac=data.getString("devMac");
		String ver=data.getString("newVersion");
		GLog.d(TAG, "mac:"+mac);
		GLog.d(TAG, "ver:"+ver);
		// Acts only when the MAC belongs to a known device. The screen is then opened without any
		// extras.
		Device device = RoomManager.getInstance(context).searchDevice(mac);
		if (device != null) {
			String msg = context.getString(R.string.zq_notice);
			String msgStr = device.getName()+context.getString(R.string.device_update_tip)+ver;

			Intent it = new Intent(context, DeviceInfoActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pintent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
			context.startActivity(it);

		}
	}

	/**
	 * 重新登陆
	 * 
	 * @param context
	 * @param data
	 */
	private void handleUserMsg(Context context, JSONObject data) {
		int type = data.getIntValue("type");
		// Only type 1 is handled; every other user message type is ignored.
		if (type == 1) {// 需要重新登陆
			// Requiring a logged-in user means a repeated push, arriving after the first one has
			// logged out, does nothing.
			if (iSmartApplication.getApp().getIsmartuser() != null) {

				// Clears the in-memory user and the saved password, so the splash screen cannot
				// sign in again by itself.
				iSmartApplication.getApp().setIsmartuser(null);
				// 清空密码
				context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
				.putString("login_password", null).commit();

				Intent it = new Intent(context, SplashActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pintent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
				context.startActivity(it);
				// Tells listeners for the password-change action that the session has ended.
				Intent intent = new Intent();
				intent.setAction("com.ixdelor.user.passwordchange");
				context.sendBroadcast(intent);
			} else {
				GLog.i(TAG, "未登陆");
			}

		}
	}

	/**
	 * 处理ifttt信息，执行情景
	 * 
	 * @param context
	 * @param data
	 */
	private void handleIFTTTMsg(Context context, JSONObject data) {
		int type = data.getIntValue("type");
		// Only type 4, scene execution, is handled here.
		if (type == 4) {
			String operation = data.getString("operation");
			int failCount = data.getIntValue("failCount");
			// Names with the "ixdelor_" prefix are looked up as string resources; any other name is
			// shown as sent.
			if (operation.startsWith("ixdelor_")) {
				// "ixdelor_" names are resolved to localized string resources.
				operation = SystemUtil.getStringByName(context, operation);
			}

			String msg = context.getString(R.string.zq_notice);
			String msgStr = operation+context.getString(R.string.scene_execution_completed);
			// Sent before the splash screen starts, so receivers of the scene-change action can
			// refresh first.
			Intent bit=new Intent(GConstant.UI_SCENE_CHANGE_ACTION);
			context.sendBroadcast(bit);
			Intent it = new Intent(context, SplashActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pintent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
			context.startActivity(it);
		}
	}

	/**
	 * No device lookup is done here. The MAC goes to the history screen as "devAddr" just as
	 * received.
	 */
	private void handleAirSwitchHistory(Context context, JSONObject data) {
		String devMac = data.getString("devMac");
		
		final Intent intent = new Intent(context, AirSwitchAlarmHistoryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("devAddr", devMac);
		context.startActivity(intent);
	}

	private void handlLockPush(Context context, JSONObject data, int pushType) {
		// Lock pushes from unknown devices are dropped without opening anything.
		Device device = RoomManager.getInstance(context).searchDevice(data.getString("devMac"));
		String devName = null;
		if (device != null) {
			devName = device.getName();
			String userName = "";
			if (data.containsKey("openLockUser")) {
				userName = data.getString("openLockUser");
			}

			String formatTime = data.getString("time");
			int lockType = data.getIntValue("type");
			int openMethod = 0;
			// "openMethod" is read only for lock type 4; for any other type it stays 0.
			if (lockType == 4) {
				openMethod = data.getIntValue("openMethod");
			}
			GLog.i(TAG, "---userName=" + userName);
			final Intent intent = new Intent(context, SmartLockAlarmHistoryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns true once a screen has been opened. It returns false when the MAC matches no device
	 * or when a smart-lock alarm is suppressed.
	 */
	private boolean handleAlarm(Context context, JSONObject data, int pushType) {
		Device device = RoomManager.getInstance(context).searchDevice(data.getString("devMac"));
		String devName = null;
		if (device != null) {
			devName = device.getName();

			if (device.getRctype().equals("SMART_LOCK")) {
				SmartLockModel slm = DeviceManager.getInstance().getSmartLockInfoSyn(device.getId());
				if (slm != null) {
					long last = slm.getLastTime();
					// The lock's last time is compared in seconds, so the millisecond clock is
					// divided by 1000. For example, with last = 1000, now = 1005 gives 5 < 6 and
					// the alarm is dropped, while now = 1006 lets it through.
					long now = System.currentTimeMillis() / 1000;
					if (now - last < 6) {
						// ignore alarms within 6 seconds of the lock's last report
						return false;
					}
				}
			}
			// From here on, devName holds the full alert text rather than the bare device name.
			if (data.getString("type") != null) {
				devName = getPowerControlAlertMsg(context, devName, data.getString("type"));
			} else {
				devName = String.format(context.getResources().getString(R.string.accpet_a_alert), devName, null);
			}

			Intent intent = null;
			// An outlet alarm passes the device to the power screen under "deviceinfo". Any other
			// alarm is written to the history first and then opens the history screen.
			if (pushType == PUSH_TYPE_OUTLET) {
				intent = new Intent(context, PowerCaculatorActivity.class);
				Bundle bundDevice = new Bundle();
				bundDevice.putSerializable("deviceinfo", device);
				intent.putExtras(bundDevice);
			} else {
				intent = new Intent(context, SecurityAlermHistoryActivity.class);
				insertAlertData(context, data);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			context.startActivity(intent);
		}else{
			return false;
		}

		return true;
	}

	/**
	 * Assumes the device exists, because handleAlarm calls this only after finding the same MAC.
	 */
	private void insertAlertData(Context context, JSONObject data) {

		Device dev = RoomManager.getInstance(context).searchDevice(data.getString("devMac"));

		String devMac = data.getString("devMac");
		String time = data.getString("time");
		// New records are stored as unread, "0".
		String isRead = "0";

		SafetyDeviceAlarmHistoryModel sdah = new SafetyDeviceAlarmHistoryModel();
		sdah.setDevMac(devMac);
		// The room name is resolved from the device's room id.
		sdah.setRoom(RoomManager.getInstance(context).getRoomById(dev.getRoomId()).getName());
		sdah.setTime(time);
		sdah.setRead(isRead);
		sdah.setDevType(dev.getRctype());
		sdah.setDevName(dev.getName());
		sdah.setType(getAlarmType(data.getString("type")));
		// Tags the record with the saved login name, or "" if none is stored.
		sdah.setUserName(context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", ""));

		// The manager takes a list, so the single record is wrapped in one.
		List<SafetyDeviceAlarmHistoryModel> list = new ArrayList<SafetyDeviceAlarmHistoryModel>();
		list.add(sdah);
		SecurityAlermHistoryManager.getInstance().insertAlermHistory(list);

		// Broadcast after the insert so that refreshing listeners read the new row.
		Intent intent = new Intent("NEED_REFRESH_DATA");
		context.sendBroadcast(intent);
	}

	/**
	 * Maps the four lock alarm names to 1 through 4, and null or any other name to 0. Matching is
	 * case-sensitive: "LOWER_POWER_ALARM_FORMAT" gives 3, but "lower_power_alarm_format" gives 0.
	 */
	private int getAlarmType(String typeString) {
		int type = 0;
		if (typeString == null) {
			return type;
		}
		switch (typeString) {
		case "PICK_LOCK_ALARM_FORMAT":
			type = 1;
			break;
		case "TRY_SIXTIMES_ALARM_FORMAT":
			type = 2;
			break;
		case "LOWER_POWER_ALARM_FORMAT":
			type = 3;
			break;
		case "OPEN_LOCK_ALARM_FORMAT":
			type = 4;
			break;

		default:
			break;
		}
		return type;

	}

	/**
	 * Builds the alert text in place of devName. Most types fill the accpet_a_alert template with
	 * the device name and a reason string. The security and pick-lock types use their own
	 * one-argument templates.
	 */
	private String getPowerControlAlertMsg(Context context, String devName, String type) {
		GLog.i(TAG, "alarm type:" + type);
		// Unlike getAlarmType, names here are matched ignoring case.
		if (type.equalsIgnoreCase("OVER_VOL_ALARM_FORMAT")) {
			devName = String.format(
					context.getResources().getString(R.string.accpet_a_alert),
					devName,
					context.getResources().getString(R.string.string_over_voltage_1));
		} else if (type.equalsIgnoreCase("UNDER_VOL_ALARM_FORMAT")) {
			devName = String.format(
					context.getResources().getString(R.string.accpet_a_alert),
					devName,
					context.getResources().getString(R.string.string_less_voltage_1));
		} else if (type.equalsIgnoreCase("OVER_LOAD_ALARM_FORMAT")) {
			devName = String.format(
					context.getResources().getString(R.string.accpet_a_alert),
					devName,
					context.getResources().getString(R.string.string_heavy_voltage_1));
		} else if (type.equalsIgnoreCase("UNDER_LOAD_ALARM_FORMAT")) {
			devName = String.format(
					context.getResources().getString(R.string.accpet_a_alert),
					devName,
					context.getResources().getString(R.string.string_light_voltage_1));
		} else if (type.equalsIgnoreCase("LOAD_LOSE_ALARM_FORMAT")) {
			devName = String.format(
					context.getResources().getString(R.string.accpet_a_alert),
					devName,
					context.getResources().getString(R.string.string_unuseless_1));
		} else if (type.equalsIgnoreCase("OPEN_LOCK_ALARM_FORMAT")) {
			devName = String.format(
					context.getResources().getString(R.string.accpet_a_alert),
					devName,
					context.getResources().getString(R.string.open));
		} else if (type.equalsIgnoreCase("SECURITY_ALARM_FORMAT")) {
			devName = String.format(
					context.getResources().getString(R.string.SECURITY_ALARM_FORMAT_TIP),
					devName);
		} else if (type.equalsIgnoreCase("PICK_LOCK_ALARM_FORMAT")) {
			devName = String.format(
					context.getResources().getString(R.string.PICK_LOCK_ALARM_FORMAT_TIP),
					devName);
		} else {
			// An unrecognized type still produces an alert, with null passed as the reason.
			devName = String.format(
					context.getResources().getString(R.string.accpet_a_alert),
					devName,
					null);
		}
		return devName;
	}

}
