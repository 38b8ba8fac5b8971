/*
 * Collects an account name and password and hands them back through getters after the dialog
 * closes; with type 1 the title, hints and button are relabelled for an SSID and password. Text
 * watchers copy each trimmed field into strName and strPwd and call checkString, which controls
 * the main button. Pressing that button sets isLogin and dismisses the dialog, so callers check
 * getLogin after it closes to tell a submit from other closes, and clear it with setunLogin before
 * reuse. The name field cannot be edited, so setAccountInfo is how it normally gets filled.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class LoginDialog extends Dialog implements View.OnClickListener {
	private View view = null;

	private ImageButton mClearName;
	private ImageButton mClearPwd;

	private EditText nameEt;
	private EditText passwordEt;
	private TextView titleTv;
	private Button loginBtn;
	private String strName = "";
	private String strPwd = "";
	/**
	 * Only the main button sets this; other closes leave it alone, so it stays true from an
	 * earlier submit until setunLogin clears it.
	 */
	private boolean isLogin = false;
	private Context context;

	public LoginDialog(Context context) {
		super(context, R.style.dialog_transparent);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.login_dialog_layout,
				null);
		setContentView(view);
		setCanceledOnTouchOutside(false); // 点击外部不取消
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
         Display d = wm.getDefaultDisplay();  //获取屏幕宽、高用
		 lp.dimAmount = 0.5f; //dialog边框外即界面的黑暗度
		 lp.width = (int) (d.getWidth()*0.85); //宽度为屏幕0.85 ，高度自适应
		getWindow().setAttributes(lp); 
		initView();
	}
	
	/**
	 * Same setup as the one-argument constructor; type 1 also relabels the dialog for a Wi-Fi
	 * connection, and any other value keeps the login labels.
	 */
	public LoginDialog(Context context,int type) {
		super(context, R.style.dialog_transparent);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.login_dialog_layout,
				null);
		setContentView(view);
		setCanceledOnTouchOutside(false); // 点击外部不取消
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
         Display d = wm.getDefaultDisplay();  //获取屏幕宽、高用
		 lp.dimAmount = 0.5f; //dialog边框外即界面的黑暗度
		 lp.width = (int) (d.getWidth()*0.85); //宽度为屏幕0.85
		getWindow().setAttributes(lp); 
		initView();
		if(type==1){
			// Runs after initView because it relabels views that initView looks up.
			initConnectdialog();
		}
	}

	private void initConnectdialog() {
		titleTv.setText(R.string.gateway_wifi_connect);
		nameEt.setHint(R.string.ssid);
		passwordEt.setHint(R.string.password);
		loginBtn.setText(R.string.connect);
	}

	/**
	 * Setting the texts fires the watchers, which store the trimmed values in strName and strPwd
	 * and call checkString; the cursor then goes to the end of each field. A null argument fails
	 * at length().
	 */
	public void setAccountInfo(String account, String password){
		this.strName = account;
		this.strPwd = password; 
		nameEt.setText(strName);
		nameEt.setSelection(strName.length());
		// Set after the name because an empty name clears the password field through the name
		// watcher; in the other order an empty account would wipe the password just passed in.
		passwordEt.setText(strPwd);
		passwordEt.setSelection(strPwd.length());

	}

	private void initView() {
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		nameEt = (EditText) view.findViewById(R.id.gateway_account);
		passwordEt = (EditText) view.findViewById(R.id.gateway_passward);
		nameEt.setEnabled(false);  //禁止编辑
		mClearName = (ImageButton) view.findViewById(R.id.clear1);
		mClearPwd = (ImageButton) view.findViewById(R.id.clear2);

		mClearName.setOnClickListener(this);

		mClearPwd.setOnClickListener(this);

		loginBtn = (Button) view.findViewById(R.id.loginBtn);
		// setOnClickListener makes the view clickable, so the line below must come after it to
		// leave the button disabled.
		loginBtn.setOnClickListener(this);
		loginBtn.setClickable(false); // live once both fields hold text (checkString)

		nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() { //设置输入账号清除图标
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mClearName.setVisibility(View.GONE);
				} else {
					if (nameEt.getText().toString().trim().length() > 0) {
						mClearName.setVisibility(View.GONE);
					}
				}
			}
		});

		nameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
                 // Clearing the name also clears the password field, whose watcher then empties
                 // strPwd and disables the button.
                 if(s==null || s.length()==0){
                	 passwordEt.setText("");
                 }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a name of only spaces counts as empty for checkString and for
				// getAccount.
				strName = s.toString().trim();
				if (strName.length() > 0) {
					mClearName.setVisibility(View.GONE);
				} else {
					mClearName.setVisibility(View.GONE);
				}
				checkString(strName, strPwd);
			}
		});

		passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {   //设置密码清除
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mClearPwd.setVisibility(View.GONE);
				} else {
					if (passwordEt.getText().toString().trim().length() > 0) {
						mClearPwd.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		passwordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed before the check, so "  " gives an empty strPwd and a button that cannot
				// be clicked; getPassword returns the trimmed value too.
				strPwd = s.toString().trim(); 
				if (strPwd.length() > 0) {
					mClearPwd.setVisibility(View.VISIBLE);
				} else {
					mClearPwd.setVisibility(View.GONE);
				}
				checkString(strName, strPwd);
			}
		});

	}
	
	public void setTitle(String title){
		titleTv.setText(title);
	}

	/**
	 * The button is clickable only when both trimmed values are non-empty. This runs only from the
	 * text watchers; before any text change the button is not clickable (initView).
	 */
	private void checkString(String user, String pwd) {
		if (!user.equals("") && !pwd.equals("")) {
			loginBtn.setClickable(true);
			// The background follows clickability, so the enabled look and the click state always
			// change together.
			loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		} else {
			loginBtn.setClickable(false);
			loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		}
	}

	public String getAccount() {
		return strName;
	}

	public String getPassword() {
		return strPwd;
	}
	
	public void setunLogin(){
		this.isLogin = false;
	}
	public boolean getLogin(){
		return isLogin;
	}
	
	@Override
	public void onClick(View v) {
		// Only the two clear buttons and the main button have this class as their listener.
		switch (v.getId()) {
		case R.id.clear1:  //清除账号
			nameEt.setText("");
			break;

		case R.id.clear2:  //清除密码
			passwordEt.setText("");
			break;
		case R.id.loginBtn:

			// Set before dismiss so that anything reacting to the close already reads isLogin as
			// true.
			isLogin = true;
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
