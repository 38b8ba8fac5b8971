/*
 * Settings screen where a switch turns the app lock on or off. Turning the switch on first tries
 * fingerprint authentication inside a popup. If the device has no fingerprint support, it opens
 * AppKeyPassActivity to set a PIN instead. FingerprintCore results, the PIN screen's result and
 * turning the switch off all go through resetOpenFinger. That method keeps the "open_finger"
 * preference, the application's enableFinger flag, isOpenFinger and the switch in agreement. Every
 * message goes through a single reused Toast that is shown by a Runnable posted on the main-thread
 * Handler.
 */
package com.evsabex.ismartandroid2.ui.activity.finger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.finger.core.FingerprintCore;
import com.evsabex.ismartandroid2.ui.widge.Switch;

public class AppLockActivity extends Activity {

	public static final String FINGER = "open_finger";
	private Switch mSwitchFinger;
	private SharedPreferences sharedPreferences;
	private boolean isOpenFinger;
	private ImageView mImagFinger;
	private PopupWindow mPopWindow;
	private View rootview;
	private Toast mToast;
	/**
	 * Bound to the main looper, so toasts posted from fingerprint callbacks are shown on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private iSmartApplication isapp;
	private FingerprintCore mFingerprintCore;

	private Runnable mShowToastRunnable = new Runnable() {

		@Override
		public void run() {
			mToast.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_lock);
		initData();
		initView();
		initFingerprintCore();//指纹回调初始化
		
	}
	
	private void initFingerprintCore() {
		//设置指纹解锁回调
		mFingerprintCore = new FingerprintCore(this);
		mFingerprintCore.setFingerprintManager(mResultListener);
	}

	private void initData() {
		isapp = (iSmartApplication) getApplication();
		sharedPreferences = getSharedPreferences("CONFIG",MODE_PRIVATE);
		// Last saved lock state; it sets the switch's starting position and is what the popup's
		// dismiss listener restores the switch to.
		isOpenFinger = sharedPreferences.getBoolean(FINGER, false);
	}


	private void initView() {
		// Inflated separately from the content view and used only as the parent view passed to
		// showAtLocation.
		rootview = LayoutInflater.from(this).inflate(R.layout.activity_app_lock, null);
		initFingerPop();// 初始化指纹弹框
		mSwitchFinger = (Switch) findViewById(R.id.vibratorBtn);
		GLog.i("dev:isOpenFinger:"+isOpenFinger);
		mSwitchFinger.setChecked(isOpenFinger);
		mSwitchFinger.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(Switch sw, boolean isChecked) {
				GLog.i("dev:isChecked:"+isChecked);
				// Checked starts enrolment of the lock; unchecked turns it off at once and cancels
				// any running authentication.
				if(isChecked){
					//去设置指纹
					startFingerprintRecognition();
				} else {
					//取消指纹解锁
					cancelFingerprintRecognition();
				}
			}
		});
	}
	/**
	 * 初始化指纹弹框
	 */
	private void initFingerPop() {
		// 显示指纹弹框布局
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_finger, null);
		mPopWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentView);
		mImagFinger = (ImageView) contentView.findViewById(R.id.image_finger);
		mPopWindow.setAnimationStyle(R.style.scaleStyle);// 设置动画
		mPopWindow.setOutsideTouchable(true);// 外边可点击
		// Dismissing the popup without a success puts the switch back to the last saved state, so
		// a half-finished attempt does not leave it showing as on.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				GLog.i("dev:isOpenFinger:"+isOpenFinger);
				mSwitchFinger.setChecked(isOpenFinger);
			}
		});
	}
	/**
	 * popup显示或消失
	 */
	private void showFingerPop() {
		// Toggles: a call while the popup is showing dismisses it, which fires the dismiss
		// listener above.
		if (mPopWindow != null) {
			if (!mPopWindow.isShowing()) {
				mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
			} else {
				mPopWindow.dismiss();
			}
		}
	}
	
	/**
	 * 改变控件状态
	 */
	private void resetOpenFinger(boolean start) {
		// Updates the preference, the application flag, the field and the switch together; commit
		// writes synchronously.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(FINGER, start);
		editor.commit();
		isapp.enableFinger = start;
		isOpenFinger = start;
		mSwitchFinger.setChecked(start);
	}
	
	
	public void back(View view) {
		finish();
	}

	private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {

		@Override
		public void onAuthenticateSuccess() {
			resetOpenFinger(true);
			toastTipMsg(R.string.fingerprint_recognition_start);
			mPopWindow.dismiss();
		}

		@Override
		public void onStartAuthenticateResult(boolean isSuccess) {

		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			// A failed match turns the lock off but leaves the popup open.
			resetOpenFinger(false);
			toastTipMsg(R.string.fingerprint_recognition_failed);
		}

		@Override
		public void onAuthenticateError(int errMsgId) {
			// Both toasts go through toastTipMsg in the same call, so the second cancels the first
			// one's pending show and only the error message appears.
			resetOpenFinger(false);
			resetGuideViewState();
			toastTipMsg(R.string.fingerprint_recognition_error);
			mPopWindow.dismiss();
		}
	};
	/**
	 * TOAST
	 * @param messageId
	 */
	private void toastTipMsg(int messageId) {
		// Reuses one Toast: it sets the new text, cancels any toast on screen, drops any pending
		// show and posts a new one, so quick calls show only the latest message.
		if (null == mToast) {
			mToast = Toast.makeText(this, messageId, Toast.LENGTH_SHORT);
		}
		mToast.setText(messageId);

		mToast.cancel();
		mHandler.removeCallbacks(mShowToastRunnable);

		mHandler.postDelayed(mShowToastRunnable, 0);
	}

	private void toastTipMsg(String message) {
		if (null == mToast) {
			// The duration is fixed when the Toast is first made, so whichever overload runs first
			// decides it; this overload also delays the show by 200 ms.
			mToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		}
		mToast.setText(message);

		mToast.cancel();
		mHandler.removeCallbacks(mShowToastRunnable);

		mHandler.postDelayed(mShowToastRunnable, 200);
	}

	@Override
	protected void onDestroy() {
		if (null != mFingerprintCore) {
			mFingerprintCore.onDestroy();
			mFingerprintCore = null;
		}
		mResultListener = null;
		mShowToastRunnable = null;
		mToast = null;
		super.onDestroy();
	}
	private void resetGuideViewState() {
		toastTipMsg(R.string.fingerprint_recognition_guide_tip);
	}
	/**
	 * 取消指纹解锁方式
	 */
	private void cancelFingerprintRecognition() {
		resetOpenFinger(false);
		toastTipMsg(R.string.fingerprint_recognition_cancel);
		// Cancels only an authentication that is still running, so turning the lock off with none
		// running just updates the state.
		if (mFingerprintCore.isAuthenticating()) {
			mFingerprintCore.cancelAuthenticate();
		}
	}
	/**
	 * 开启指纹解锁功能
	 */
	private void startFingerprintRecognition() {
		//判断是否支持指纹
		if (mFingerprintCore.isSupport()) {
			//判断手机是否已录入指纹
			if (mFingerprintCore.isHasEnrolledFingerprints()) {
				// 显示指纹弹框
				showFingerPop();
				// Skips starting a second authentication if one is already running, for example
				// after the popup was toggled away and back.
				if (!mFingerprintCore.isAuthenticating()) {
					mFingerprintCore.startAuthenticate();
				}
			} else {
				toastTipMsg(R.string.fingerprint_recognition_not_enrolled);
				//去手机录入指纹
				SystemUtil.openFingerPrintSettingPage(this);
			}
		} else {
			//去设置密码
			gotoKeyPass();
		}
	}
	/**
	 * 进入密码设置
	 */
	private void gotoKeyPass() {
		Intent intent = new Intent(AppLockActivity.this,AppKeyPassActivity.class);
		// No APP_LOCK_PASS extra is added, so AppKeyPassActivity opens in setup mode; request code
		// 0 is what onActivityResult checks.
		startActivityForResult(intent, 0);
	}
	/**
	 * 密码设置结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, including leaving the PIN screen without a matching pair, turns the
		// lock off.
		if (requestCode == 0 && resultCode == AppKeyPassActivity.KEY_SMAE) {
			toastTipMsg(R.string.fingerprint_recognition_start);
			resetOpenFinger(true);
		} else {
			resetOpenFinger(false);
		}
	}
}
