/*
 * Adapts one IOTC Camera object to the app's AbstractCamera contract. Each app request becomes an
 * IOCtrl message on the default AV channel, and the library's listener callbacks are relayed back
 * through a CameraCallBackInterface. The constructor registers this object as the camera's
 * listener and creates a single-thread executor. initCameraParams then runs the library-wide init
 * on that executor, and connectCamera opens the session, starts the channel with credentials and
 * queues capability queries. Session and channel state codes are translated into app connection
 * codes, while frames and IOCtrl replies pass through unchanged.
 */
package com.evsabex.ismartandroid2.camera;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ipcamer.demo.WifiBean;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraTOTK extends AbstractCamera implements
		IRegisterIOTCListener {

	/**
	 * Receives video, IOCtrl and connection callbacks; it stays null until setCallBackInterface,
	 * and every relay checks for null, so events that arrive earlier are dropped.
	 */
	private CameraCallBackInterface cameraInterface;
	private Camera camera = new Camera();
	/**
	 * Single-thread executor, so Camera.init runs off the caller's thread and repeated
	 * StartConnectCamara calls run one after another rather than overlapping.
	 */
	private ExecutorService mSendService;
	/**
	 * Set by initCameraParams; no shown method reads it afterwards.
	 */
	private Activity mActivity;

	/**
	 * Speed byte placed in every PTZ command built by ControlThread.
	 */
	private static final int PTZ_SPEED = 8;

	public CameraTOTK() {
		// Registering here means callbacks reach this object from construction until
		// freeRegisterIOTCListener removes it.
		camera.registerIOTCListener(this);
		mSendService = Executors.newSingleThreadExecutor();
	}

	@Override
	public Camera getCamera() {
		// Returns the same instance this class drives, so callers can reach library calls not
		// wrapped here.
		return camera;
	}

	@Override
	public void initCameraParams(Activity acivity) {
		mActivity = acivity;
		GLog.v("initCameraParams");
		// Each call queues another init, since nothing records that init already ran.
		StartConnectCamara();
	}

	/**
	 * Returns before init has run; the init happens later on mSendService's single thread.
	 */
	public void StartConnectCamara() {
		GLog.v("StartConnectCamara!!!");
		mSendService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Anything thrown here ends in the empty catch, so the executor thread
					// survives for later tasks.
					Camera.init();
				} catch (Exception ex) {
				}
			}
		});
	}

	@Override
	public void connectCamera(String strDID, String strUser, String strPwd) {
		if (camera != null) {
			GLog.v("connectCamera!!!:" + strDID
					+ "   isSessionConnected:" + camera.isSessionConnected());
			// An open session is torn down first; for example, if connected to device A and called
			// with B, the channel is stopped and A is disconnected before B is connected.
			if (camera.isSessionConnected()) {
				freeCamera(strDID);
			}
			// Re-checked rather than using else: if the session still reports connected after
			// freeCamera, connect and the queries are skipped and only startShow below runs.
			if (!camera.isSessionConnected()) {
				camera.connect(strDID);
				// The channel is started after connect, and the four requests below go out on that
				// channel; their replies come back through receiveIOCtrlData.
				camera.start(Camera.DEFAULT_AV_CHANNEL, strUser, strPwd);
				camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());

				camera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

				camera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

				// Same raw type value and payload that getTime sends.
				camera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						928,
						AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			}
			// Runs whether or not a new connection was made, so display is requested on every
			// call.
			camera.startShow(Camera.DEFAULT_AV_CHANNEL, true);
		}
	}

	@Override
	public void freeCamera(String strDID) {
		GLog.v("freeCamera");
		if (camera != null) {
			// The channel is stopped before the session is disconnected.
			camera.stop(Camera.DEFAULT_AV_CHANNEL);
			camera.disconnect();
		}
	}

	@Override
	public void startCameraVideo(String strDID, int streamType) {
		GLog.v("startCameraVideo");
		// Resumes display only on a live session; strDID and streamType are not used.
		if (camera.isSessionConnected()) {
			camera.startShow(Camera.DEFAULT_AV_CHANNEL, true);
		}
	}

	@Override
	public void setCallBackInterface(CameraCallBackInterface callBackInterface) {
		this.cameraInterface = callBackInterface;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// Only channel 0 of this object's own camera counts as connection state; other channels
		// and other Camera instances are ignored.
		if (this.camera == camera && avChannel == 0) {
			callBackConnectingInfo(resultCode);
		}
	}

	/**
	 * Bitmaps are handed on as-is, on whatever thread the library calls from.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (cameraInterface != null) {
			cameraInterface.callBackVideoBitmap(bmp);
		}
	}

	/**
	 * Frame statistics are ignored.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNumber, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// The log notes only whether this is a record play-control response; every message type is
		// still forwarded below.
		GLog.v("receiveIOCtrlData IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP:"
				+ (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP));
		if (cameraInterface != null) {
			cameraInterface.callBackIOCtrlData(camera, avChannel,
					avIOCtrlMsgType, data);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Session results go through the same mapping as channel results.
		if (this.camera == camera) {
			callBackConnectingInfo(resultCode);
		}
	}

	// Maps the IOTC connection state to the app's connection info code
	private void callBackConnectingInfo(int resultCode) {
		GLog.v("resultCode:" + resultCode);
		if (cameraInterface != null) {
			// Known library states map to fixed app codes, the bare values 6, 7 and 8 have their
			// own cases, and anything else becomes 10; for example, resultCode 8 reports 2.
			switch (resultCode) {
			case Camera.CONNECTION_STATE_CONNECTING:
				cameraInterface.callBackConnectionInfo(1);
				break;
			case Camera.CONNECTION_STATE_CONNECTED:
				cameraInterface.callBackConnectionInfo(3);
				break;
			case Camera.CONNECTION_STATE_DISCONNECTED:
				cameraInterface.callBackConnectionInfo(11);
				break;
			case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
				cameraInterface.callBackConnectionInfo(5);
				break;
			case Camera.CONNECTION_STATE_WRONG_PASSWORD:
				cameraInterface.callBackConnectionInfo(9);
				break;
			case 6:
				cameraInterface.callBackConnectionInfo(8);
				break;
			case 7:
				cameraInterface.callBackConnectionInfo(12);
				break;
			case 8:
				cameraInterface.callBackConnectionInfo(2);
				break;
			default:
				cameraInterface.callBackConnectionInfo(10);
				break;
			}
		}
	}

	@Override
	public void setControDirection(int command) {
		// Each call starts a new thread, so rapid calls can send commands concurrently and in no
		// fixed order.
		ControlThread control = new ControlThread(command);
		control.start();
	}

	// Sends a single PTZ command for the given direction at PTZ_SPEED
	private class ControlThread extends Thread {
		public int direction;

		public ControlThread(int command) {
			direction = command;
		}

		@Override
		public void run() {
			// Directions 0 to 3 send PTZ control bytes 1, 2, 3 and 6, and any other value sends
			// nothing; for example, direction 3 sends control byte 6 with speed 8 and the
			// remaining bytes zero.
			switch (direction) {
			case 0:
				if (camera != null) {
					camera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
									(byte) 1,
									(byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0,
									(byte) 0));
				}
				break;
			case 1:
				if (camera != null) {
					camera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
									(byte) 2,
									(byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0,
									(byte) 0));
				}
				break;
			case 2:
				if (camera != null) {
					camera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
									(byte) 3, (byte) PTZ_SPEED,
									(byte) 0, (byte) 0, (byte) 0, (byte) 0));
				}
				break;
			case 3:
				if (camera != null) {
					camera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
									(byte) 6,
									(byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0,
									(byte) 0));
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void pauseCamera() {
		GLog.v("pauseCamera");
		if (camera != null && camera.isSessionConnected()) {
			// Display stops but the session stays open, so startCameraVideo can resume it.
			camera.stopShow(Camera.DEFAULT_AV_CHANNEL);
		}

	}

	@Override
	public void freeRegisterIOTCListener() {
		if (camera != null) {
			// Only the listener link is removed; the session stays open until freeCamera.
			camera.unregisterIOTCListener(this);
		}

	}

	@Override
	public void setVdioFlip(int mode) {
		// Has no null check on camera; the mode is cast to a byte, so for example 200 is sent as
		// -56.
		camera.sendIOCtrl(
				Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(
						Camera.DEFAULT_AV_CHANNEL, (byte) mode));
	}

	@Override
	public void startListening() {
		GLog.v("startListening");
		// Listening and speaking are exclusive, so starting one stops the other first.
		camera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
		camera.startListening(Camera.DEFAULT_AV_CHANNEL);
	}

	@Override
	public void startSpeaking() {
		GLog.v("startSpeaking");
		camera.stopListening(Camera.DEFAULT_AV_CHANNEL);
		camera.startSpeaking(Camera.DEFAULT_AV_CHANNEL);
	}

	@Override
	public void stopListening() {
		GLog.v("stopListening");
		camera.stopListening(Camera.DEFAULT_AV_CHANNEL);
	}

	@Override
	public void stopSpeaking() {
		GLog.v("stopSpeaking");
		camera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
	}

	@Override
	public void setRecoringMode(int mode) {
		// Modes 0 to 3 pass through unchanged, and any other value sends 0.
		int rd = 0;
		if (mode == 0) {
			rd = 0;
		} else if (mode == 1) {
			rd = 1;
		} else if (mode == 2) {
			rd = 2;
		} else if (mode == 3) {
			rd = 3;
		}
		if (camera != null) {
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(
							Camera.DEFAULT_AV_CHANNEL, rd));
		}
	}

	@Override
	public void getCameraSystemParams() {
		// 获取视频类型
		camera.sendIOCtrl(
				Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq
						.parseContent(Camera.DEFAULT_AV_CHANNEL));
		// 获取视频方向
		camera.sendIOCtrl(
				Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq
						.parseContent(Camera.DEFAULT_AV_CHANNEL));
		// 获取环境模式
		camera.sendIOCtrl(
				Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETENVIRONMENT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq
						.parseContent(Camera.DEFAULT_AV_CHANNEL));
	}

	/**
	 * 格式化SD卡
	 */
	@Override
	public void formateSDCard() {
		if (camera != null) {
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
		}

	}

	@Override
	public void setCameraRecordingModel(int index) {
		// Indexes 0 to 3 pass through unchanged, and any other value sends 0 on channel 0.
		int mode = 0;
		if (index == 0) {
			mode = 0;
		} else if (index == 1) {
			mode = 1;
		} else if (index == 2) {
			mode = 2;
		} else if (index == 3) {
			mode = 3;
		}
		if (camera != null) {
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, mode));
		}
	}

	@Override
	public void setCameraEventSensitive(int index) {
		// -1 sends nothing.
		if (index == -1) {
			return;
		}
		// Indexes 0 to 4 scale in steps of 25 to 0–100; for example, index 3 sends 75, and any
		// other index sends 0.
		int sensitiveMode = 0;
		if (index == 0) {
			sensitiveMode = 0;
		} else if (index == 1) {
			sensitiveMode = 25;
		} else if (index == 2) {
			sensitiveMode = 50;
		} else if (index == 3) {
			sensitiveMode = 75;
		} else if (index == 4) {
			sensitiveMode = 100;
		}
		if (camera != null) {
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0,
							sensitiveMode));
		}
	}

	@Override
	public void getCameraEventAlertSetting() {
		if (camera != null) {
			// The reply arrives through receiveIOCtrlData like the other queries.
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
		}
	}

	@Override
	public void getCameraRecoringSetting() {
		if (camera != null) {
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
		}
	}

	@Override
	public void scanWIFI() {
		if (camera != null) {
			// Sends the same list request as getCurrentWIFI; the access point list comes back
			// through callBackIOCtrlData.
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
		}
	}

	@Override
	public void rebootCamera(String deviceId) {
		if (camera != null) {
			// deviceId is not used; the request goes to whatever session this object currently
			// holds.
			camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
					8191,
					AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0x10, (byte) 0x08,
							(byte) 0, (byte) 0, (byte) 0, (byte) 0));
		}
	}

	@Override
	public void setWIFI(WifiBean mWifi) {

		if (camera != null) {
			byte[] psw = null;
			// Key1 is used when non-empty, otherwise the WPA PSK; both are encoded with the
			// platform default charset.
			if (mWifi.getKey1() != null && !mWifi.getKey1().equals("")) {
				psw = mWifi.getKey1().getBytes();
			} else {
				psw = mWifi.getWpa_psk().getBytes();
			}

			// Maps the WifiBean encryption value to the camera's enctype
			byte enctype = 2;
			// Encryption values 0 to 9 and 255 each pick one enctype byte, and any other value
			// keeps the initial 2; for example, getEncryp() 4 sends 0xa.
			switch (mWifi.getEncryp()) {
			case 0:
				enctype = 0x1;
				break;
			case 1:
				enctype = 0x2;
				break;
			case 2:
				enctype = 0x8;
				break;
			case 3:
				enctype = 0x7;
				break;
			case 4:
				enctype = 0xa;
				break;
			case 5:
				enctype = 0x9;
				break;
			case 6:
				enctype = 0x4;
				break;
			case 7:
				enctype = 0x3;
				break;
			case 8:
				enctype = 0x6;
				break;
			case 9:
				enctype = 0x5;
				break;
			case 255:
				enctype = 0x0;
				break;
			default:
				break;
			}

			// The mode is cast to a byte alongside the raw SSID bytes, password and enctype.
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(mWifi.getSsidByte(),
							psw, (byte) mWifi.getMode(), enctype));
		}

	}

	@Override
	public void setCameraVideoQuality(int index) {
		if (camera != null) {
			// The index is cast straight to a byte with no range check.
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(
							Camera.DEFAULT_AV_CHANNEL, (byte) index));
		}
	}

	@Override
	public void getCurrentWIFI() {
		if (camera != null) {
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
		}
	}

	/**
	 * The body is empty, so calling it sends nothing to the camera.
	 */
	@Override
	public void setTime(String did, int zone, int tz, int ntpEnable, String ntpServer) {
	}

	@Override
	public void getTime(String did) {
		// did is not used; the query goes to the current session.
		if (camera != null) {
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					928,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
		}
	}

	@Override
	public void setCameraPassword(String deviceId, String userId, String oldPassword,
			String newPassword) {
		if (camera != null) {
			// deviceId and userId are not used; only the old and new passwords go into the
			// payload.
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(
							oldPassword, newPassword));
		}
	}

	@Override
	public void searchEventVideoList(Calendar startTime) {
		if (camera != null) {
			// Searches from startTime up to the moment of the call, both as epoch milliseconds.
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(
							Camera.DEFAULT_AV_CHANNEL,
							startTime.getTimeInMillis(),
							System.currentTimeMillis(), (byte) 0, (byte) 0));
		}
	}

}
