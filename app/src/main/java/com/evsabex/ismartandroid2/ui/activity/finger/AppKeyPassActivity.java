/*
 * Collects a six-digit app-lock PIN, either setting a new one or checking one against the saved
 * copy, with the mode picked by the APP_LOCK_PASS int extra. initView wires a TextWatcher to the
 * PIN field, and each time the field holds exactly six characters that watcher runs the logic for
 * the current mode. Setup mode asks for the PIN twice and, if both entries match, stores the
 * Encoder.encryptDES form under APP_LOCK_PASS in the "CONFIG" preferences. Verify mode encrypts
 * the entry the same way and compares it with that stored string. Each mode reports success
 * through setResult before finishing.
 */
package com.evsabex.ismartandroid2.ui.activity.finger;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.PasswordInputView;

public class AppKeyPassActivity extends Activity {
	private static final String TAG = AppKeyPassActivity.class.getSimpleName();
	public static final String APP_LOCK_PASS = "APP_LOCK_PASS";
	private ImageView mImageLogo;
	private LinearLayout mLlTitle;
	private TextView mTvUser;
	private SharedPreferences mSp;
	private PasswordInputView mEtPass;
	private TextView mTvPassTip;
	private String mAppLockPass;
	private TextView mTvTitle;
	private Button mBtEdit;
	private String mAppLockPassAgain;
	/**
	 * True while waiting for the first of the two setup entries; a mismatch on the second entry
	 * sets it back to true so setup restarts.
	 */
	private boolean isFirst = true;
	public static final int ACTION_KEY_DATA = 1;
	/**
	 * Result code (100) set after a matching pair is saved; AppLockActivity.onActivityResult
	 * enables the lock only when it sees this value.
	 */
	public static final int KEY_SMAE = 100;
	private int code;
	/**
	 * Time of the last Back press that showed the exit tip; starting at 0 means the first press
	 * always shows the tip.
	 */
	private long firstime = 0l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_key_pass);
		initView();
		initData();
	}
	

	private void initData() {
		mSp = getSharedPreferences("CONFIG", MODE_PRIVATE);
		// A missing extra gives 0, which selects setup mode; only ACTION_KEY_DATA (1) selects
		// verify mode, which also swaps the title bar for the logo and the saved login name.
		code = getIntent().getIntExtra(APP_LOCK_PASS, 0);
		GLog.i("dev code:"+code);
		if (code == ACTION_KEY_DATA) {
			mLlTitle.setVisibility(View.GONE);
			mImageLogo.setVisibility(View.VISIBLE);
			mTvUser.setVisibility(View.VISIBLE);
			String userName = mSp.getString("login_name", "");
			mTvUser.setText(userName);
		}
	}

	private void initView() {
		mImageLogo = (ImageView) findViewById(R.id.image_logo);
		mTvUser = (TextView) findViewById(R.id.tv_username);
		mLlTitle = (LinearLayout) findViewById(R.id.rel_title);
		mTvTitle = (TextView) findViewById(R.id.title);
		mTvPassTip = (TextView) findViewById(R.id.tv_password_tip);
		mTvTitle.setText(R.string.app_lock_pass_setting);
		mBtEdit = (Button) findViewById(R.id.editBtn);
		mBtEdit.setVisibility(View.INVISIBLE);
		mEtPass = (PasswordInputView) findViewById(R.id.password_text);
		mEtPass.addTextChangedListener(new TextChangeListeren());
		
		InputMethodManager input =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    
		input.showSoftInput(mEtPass, 0); 
	}

	private class TextChangeListeren implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reacts only at exactly six characters, so clearing the field re-enters this method
			// with length 0 and does nothing.
			if (mEtPass.getText().length()==6) {
				if (code != ACTION_KEY_DATA) {
					if (isFirst) {//首次回调
						mTvPassTip.setText(R.string.input_app_lockpass_agin);
						mAppLockPass = mEtPass.getText().toString();
						isFirst = false;
						// Clearing is delayed one second so the sixth digit stays visible before
						// the field empties for the confirmation entry.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mEtPass.setText("");
							}
						}, 1000);
					} else {//不是首次回调
						mAppLockPassAgain = mEtPass.getText().toString();
						// For example, "123456" then "123456" is saved and returns KEY_SMAE, while
						// "123456" then "654321" shows a toast and restarts from the first entry.
						if (!mAppLockPass.equals("") && !mAppLockPassAgain.equals("")) {
							if (mAppLockPassAgain.equals(mAppLockPass)) {
								//输入一致的
								savaPass(mAppLockPassAgain);
								setResult(KEY_SMAE);
								finish();
							} else {
								//两次输入不一致
								Toast.makeText(AppKeyPassActivity.this, R.string.input_app_lockpass_reset, Toast.LENGTH_SHORT).show();
								mEtPass.setText("");
								isFirst = true;
							}
						}
					}
				} else {//打开软件，提示输入锁屏密码
					// The stored value is the encryptDES output written by savaPass, so the typed
					// PIN is encrypted the same way before comparing; a match returns result 300.
					String password = mSp.getString(APP_LOCK_PASS, "");
					try {
						//加密密码
						mAppLockPass = Encoder.encryptDES(mEtPass.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					GLog.i("dev: pass verify");
					//比较输入的密码与之前保存的密码是否一致
					if (password.equals(mAppLockPass)) {
						setResult(300);
						finish();
					} else {
						mEtPass.setText("");
						Toast.makeText(AppKeyPassActivity.this, R.string.pppp_status_pwd_error, Toast.LENGTH_SHORT)
								.show();
						
					}
				}
			}
		}
	}
	
	public void back(View v){
		finish();
	}

	private void savaPass(String pass) {
		try {
			//加密密码
			String password = Encoder.encryptDES(pass);
			GLog.i("dev pass saved");
			SharedPreferences.Editor edit = mSp.edit();
			edit.putString(APP_LOCK_PASS, password);
			// commit writes synchronously, so the PIN is on disk before setResult and finish run.
			edit.commit(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSp = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();
			// Double-press rule: a press at 10000 ms (firstime 0) shows the tip and records 10000;
			// a second press at 11500 ms is within 2000 ms and sends the task to the background.
			if (secondtime - firstime > 2000) {
				Toast.makeText(AppKeyPassActivity.this,
						getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
				firstime = secondtime;
			} else {
				// Moves the whole task to the background instead of finishing, so this activity is
				// still there when the task returns.
				moveTaskToBack(true);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		// Returning true for Back consumes the key, so the default handling never finishes the
		// activity.
		return flag;
	}
}
