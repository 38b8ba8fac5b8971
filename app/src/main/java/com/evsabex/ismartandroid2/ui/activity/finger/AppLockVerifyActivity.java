/*
 * Lock screen that asks for a fingerprint before letting the user continue, showing the saved
 * login name. One second after onCreate it starts recognition through FingerprintCore and shows a
 * popup, and tapping the fingerprint image runs that step again. A successful match shows a toast
 * and then, one second later, closes the popup and finishes with result 300. Any dismissal of the
 * popup cancels an authentication that is still running. Back never finishes this screen: it only
 * sends the task to the background after a second press.
 */
package com.evsabex.ismartandroid2.ui.activity.finger;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.finger.core.FingerprintCore;

public class AppLockVerifyActivity extends Activity implements View.OnClickListener {
	private static final String TAG = AppLockVerifyActivity.class.getSimpleName();
	private TextView mTvFingerTip;
	private FingerprintCore mFingerprintCore;
	private ImageView mImageFingerTip;
	private SharedPreferences mSp;
	private TextView mTvUser;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private PopupWindow mPopWindow;
	private View rootview;
	private Toast mToast;
	private ImageView mImagFinger;
	/**
	 * Time of the last Back press that showed the exit tip; the initial 0 makes the first press
	 * always show it.
	 */
	private long firstime = 0l;

	private Runnable mShowToastRunnable = new Runnable() {

		@Override
		public void run() {
			mToast.show();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLog.i(TAG, "onCreate");
		setContentView(R.layout.activity_app_lock_verify);
		initView();
		initFingerprintCore();
	}

	private void initView() {
		mSp = getSharedPreferences("CONFIG", MODE_PRIVATE);
		mTvFingerTip = (TextView) findViewById(R.id.tv_finger_tip);

		mTvUser = (TextView) findViewById(R.id.tv_username);
		String userName = mSp.getString("login_name", "");
		mTvUser.setText(userName);
		mImageFingerTip = (ImageView) findViewById(R.id.finger_home_tip);
		// Inflated only to serve as the parent view passed to showAtLocation.
		rootview = LayoutInflater.from(this).inflate(R.layout.activity_app_lock, null);
		initFingerPop();
		mImageFingerTip.setOnClickListener(this);
	}
	/**
	 * popup显示或消失
	 */
	private void showFingerPop() {
		if (mPopWindow != null) {
			if (!mPopWindow.isShowing()) {
				mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
			} else {
				mPopWindow.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GLog.i(TAG, "onResume");

	}

	private void initFingerprintCore() {
		//设置指纹解锁回调
		mFingerprintCore = new FingerprintCore(this);
		mFingerprintCore.setFingerprintManager(mResultListener);
		// Recognition starts one second after creation instead of at once.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startFingerprintRecognition();
			}
		},1000);
	}

	private void initFingerPop() {
		// 显示指纹弹框布局
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_finger, null);
		mPopWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentView);
		mImagFinger = (ImageView) contentView.findViewById(R.id.image_finger);
		mPopWindow.setAnimationStyle(R.style.scaleStyle);// 设置动画
		mPopWindow.setOutsideTouchable(true);// 外边可点击
		// Every dismissal, whether by the user, by a success or by an error, goes through
		// cancelFingerprintRecognition.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				cancelFingerprintRecognition();
			}
		});
	}


	private void resetGuideViewState() {
		toastTipMsg(R.string.fingerprint_recognition_guide_tip);
	}


	private void toastTipMsg(int messageId) {
		if (null == mToast) {
			mToast = Toast.makeText(this, messageId, Toast.LENGTH_SHORT);
		}
		// Shares one Toast: it cancels the toast on screen and any pending show, then posts a new
		// one, so quick calls show only the latest message.
		mToast.setText(messageId);

		mToast.cancel();
		mHandler.removeCallbacks(mShowToastRunnable);

		mHandler.postDelayed(mShowToastRunnable, 0);
	}

	private void toastTipMsg(String message) {
		if (null == mToast) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		}
		mToast.setText(message);

		mToast.cancel();
		mHandler.removeCallbacks(mShowToastRunnable);

		mHandler.postDelayed(mShowToastRunnable, 200);
	}

	private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {

		@Override
		public void onAuthenticateSuccess() {
			GLog.i("dev:success");
			toastTipMsg(R.string.fingerprint_recognition_success);
			// The one-second delay keeps the success toast visible before the popup closes and the
			// activity finishes.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mTvFingerTip.setText(R.string.fingerprint_recognition_success);
					mPopWindow.dismiss();
					// Uses the same result code as AppKeyPassActivity's verify-mode success.
					setResult(300);
					finish();
				}
			}, 1000);
			
		}

		@Override
		public void onStartAuthenticateResult(boolean isSuccess) {
		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			GLog.i("dev:onAuthenticateFailed");
			// A failed match only shows a toast; the popup and the authentication are left as they
			// are.
			toastTipMsg(R.string.fingerprint_recognition_failed);
		}

		@Override
		public void onAuthenticateError(int errMsgId) {
			GLog.i("dev:onAuthenticateError");
			resetGuideViewState();
		    // Dismissing triggers the dismiss listener, which cancels authentication if it is
		    // still running.
		    mPopWindow.dismiss();
		}
	};


	private void startFingerprintRecognition() {
		if (mFingerprintCore.isSupport()) {
			if (mFingerprintCore.isHasEnrolledFingerprints()) {
				// 显示指纹弹框
				showFingerPop();
				if (!mFingerprintCore.isAuthenticating()) {
					mFingerprintCore.startAuthenticate();
					
				}
			} else {
				toastTipMsg(R.string.fingerprint_recognition_not_enrolled);
				//去手机录入指纹
				SystemUtil.openFingerPrintSettingPage(this);
			}
		} else {
			// Unlike AppLockActivity, this screen has no PIN fallback for unsupported devices; it
			// only shows a message.
			toastTipMsg(R.string.fingerprint_recognition_not_support);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GLog.i(TAG, "onDestroy");
		// Removing every pending callback stops the delayed start and the delayed finish from
		// running after destruction, before the fields they use are set to null.
		mHandler.removeCallbacksAndMessages(null);
		if (mFingerprintCore != null) {
			mFingerprintCore.onDestroy();
			mFingerprintCore = null;
		}
		mResultListener = null;
		mShowToastRunnable = null;
		mToast = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.finger_home_tip:
				// Because showFingerPop toggles, tapping while the popup is showing hides it,
				// which also cancels authentication.
				startFingerprintRecognition();
				break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();
			// Same double-press rule as AppKeyPassActivity: only a second press within 2000 ms
			// sends the task to the background.
			if (secondtime - firstime > 2000) {
				Toast.makeText(AppLockVerifyActivity.this,
						getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
				firstime = secondtime;
			} else {
				moveTaskToBack(true);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void cancelFingerprintRecognition() {
		// Cancels only a running authentication, so dismissals after success or error do nothing
		// more.
		if (mFingerprintCore.isAuthenticating()) {
			mFingerprintCore.cancelAuthenticate();
		}
	}

}
