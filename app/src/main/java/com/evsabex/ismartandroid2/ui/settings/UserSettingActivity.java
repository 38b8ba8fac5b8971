/*
 * Shows the logged-in account's name and email, and sends taps to password reset, QR code, package
 * scan, account association or logout. Logout runs as a chain of activity results: first a
 * confirmation dialog, then, if the "CONFIG" preferences flag localDataChanged is set, a second
 * prompt that offers to upload the local configuration first. Each path that goes ahead shows
 * progressDialog before it calls logOut or syncCloudConfiguration, and the network callbacks act
 * only while that dialog is still showing. A finished logout clears the cached user and stored
 * credentials, then restarts at SplashActivity in a new task.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.xgtpush.Init.InitXingGe;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.controlService.PublicNetworkService;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.p2p.push.RTPushDoorBellManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends Activity  implements View.OnClickListener{
	/**
	 * Request code for the upload-before-logout prompt started by SyncData; onActivityResult uses
	 * this value to tell that prompt apart from the first confirmation.
	 */
	private final int COMMIT_CONFIG = 2;
	private TextView accountView;
	private TextView emailView;
	private RelativeLayout mAccountAssociationLayout ;
	private RelativeLayout mLayoutQR;
	private TextView logoutButton;
	/**
	 * Application object that holds the cached iSmartUser; logoutData and the 401 branch of the
	 * upload set it to null.
	 */
	private iSmartApplication isapp;
    private iSmartUser user;
	/**
	 * The "CONFIG" preferences: user_type decides whether the password row shows, and logoutData
	 * rewrites login_password and user_type.
	 */
	private SharedPreferences loginPreferences;
	private String userName;
	private String userPassword;
	/**
	 * Created just before logOut or syncCloudConfiguration; whether it is still showing decides if
	 * the logout callbacks do anything.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		isapp = (iSmartApplication)getApplicationContext();
		loginPreferences = getSharedPreferences("CONFIG",
				Activity.MODE_PRIVATE);

		// Must run before the user check, because it assigns accountView and emailView, which the
		// next lines write to; it also reads loginPreferences, so that must be set first.
		setListeners();
		user = isapp.getIsmartuser();
		// With no cached user, the two fields keep the text from the layout.
		if (user != null) {
			accountView.setText(user.getUserName());
			emailView.setText(user.getEmail());
		}
	}
	
	/**
	 * Binds the views kept as fields and makes this activity the click handler for each tappable
	 * row and for the back button.
	 */
	private void setListeners() {
		accountView = (TextView) findViewById(R.id.account_name);
		emailView = (TextView) findViewById(R.id.account_email);
		RelativeLayout passwordView = (RelativeLayout)findViewById(R.id.password_layout);
		passwordView.setOnClickListener(this);
		RelativeLayout packageView = ((RelativeLayout)findViewById(R.id.package_layout));
		packageView.setOnClickListener(this);
		mAccountAssociationLayout = (RelativeLayout)findViewById(R.id.account_association_layout);
		mAccountAssociationLayout.setOnClickListener(this);
		mLayoutQR = (RelativeLayout)findViewById(R.id.layout_qr);
		mLayoutQR.setOnClickListener(this);
		logoutButton = (TextView) findViewById(R.id.exit_btn);
		logoutButton.setOnClickListener(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		// user type 3: password cannot be changed here
		if(loginPreferences.getInt("user_type", Constant.USER_TYPE_DEFAULT)==3)
			passwordView.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backBtn:
				finish();
				break;
			case R.id.layout_qr:
				ActivityManager.gotoActivity(this, "ACTIVITY_USER_QRCODE",null);
				break;
			case R.id.password_layout:
				Bundle bundle = new Bundle();
				// Passes null as the email when no user is cached.
				bundle.putString("UserEmail", user == null ? null : user.getEmail());
				Intent intent = new Intent(this,ResetPasswordActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,DelDialog.RESULTCODE);
				break;
			case R.id.package_layout:
				ActivityManager.gotoActivity(this, "ACTIVITY_PACKAGE_SCAN",null);
				break;
			case R.id.account_association_layout:
				ActivityManager.gotoActivity(this, "ACTIVITY_ACCOUNT_ASSOCIATION",null);
				break;
			case R.id.exit_btn:
				exitLogin();
				break;
			default:break;
		}
	}

	/**
	 * Opens DelDialog as a yes/no confirmation; its answer comes back in onActivityResult under
	 * request code DelDialog.RESULTCODE.
	 */
	private void exitLogin() {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", getResources().getString(R.string.exit_account));
		bundle.putString("sureText", getResources().getString(R.string.ok));
		Intent intent = new Intent(this,DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, DelDialog.RESULTCODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes equal DelDialog.RESULTCODE only when the first confirmation was accepted; a
		// declined confirmation falls to the else branch, matches neither COMMIT_CONFIG check and
		// does nothing.
		if (requestCode == DelDialog.RESULTCODE && resultCode ==DelDialog.RESULTCODE) {
			// This is the same "CONFIG" file as loginPreferences.
			SharedPreferences spf = getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
			GLog.v("LZP", "localDataChanged:"+spf.getBoolean("localDataChanged", false));
			// When the flag is set, the user is first asked whether to upload local changes;
			// otherwise logout starts at once.
			if(spf.getBoolean("localDataChanged", false)){//本地配置改变了
				SyncData();
			}else{
                // Indeterminate and not cancelable; it has to exist before logOut, because
                // logOut's callbacks act only while it is showing.
                progressDialog = ProgressDialog.show(this,
                        getResources().getString(R.string.logout_ing),
                        getResources().getString(R.string.please_wait),
                        true, false);
                progressDialog.setCanceledOnTouchOutside(false);
                GLog.d("sxx", "logoutData 不同步");
				logOut();
			}
		}else{
			// COMMIT_CONFIG comes from SyncData. Confirming uploads the configuration before
			// logging out; any other answer logs out without uploading.
			if(requestCode==COMMIT_CONFIG && resultCode==DelDialog.RESULTCODE){
				//注销---同步配置--注销
				GLog.d("sky", "aync data");
                progressDialog = ProgressDialog.show(this,
                        getResources().getString(R.string.logout_ing),
                        getResources().getString(R.string.please_wait),
                        true, false);
                progressDialog.setCanceledOnTouchOutside(false);
				syncCloudConfiguration();
                GLog.d("sxx", "logoutData 同步");
			}else if(requestCode==COMMIT_CONFIG){
                //注销
                progressDialog = ProgressDialog.show(this,
                        getResources().getString(R.string.logout_ing),
                        getResources().getString(R.string.please_wait),
                        true, false);
                progressDialog.setCanceledOnTouchOutside(false);
                GLog.d("sxx", "logoutData 不同步");
				logOut();
			}
		}
	}
	
	/**
	 * Unsubscribes all doorbell push subscriptions, then asks the server to log out. Both
	 * callbacks switch to the UI thread and do nothing once progressDialog is no longer showing.
	 */
	private void logOut() {
		RTPushDoorBellManager.getInstance(this).unSubscribeAll();
		RemoteUserService.LogOut(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request still finishes the local logout, as if the server had agreed.
				runOnUiThread(new Runnable() {
					public void run () {
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
							logoutData(true);
							SystemUtil.toast(UserSettingActivity.this, R.string.log_out_success,Toast.LENGTH_SHORT);
						}else{
							 GLog.d("sxx", "取消 网关");
						}
					}
				});
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				runOnUiThread(new Runnable() {
					public void run () {
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
							try {
								// The body must be JSON with a boolean "result": {"result":true}
								// clears local state, while false keeps the user logged in and
								// shows an error toast. A parse error only prints the stack trace;
								// the dialog is already dismissed.
								JSONObject jsonObject = new JSONObject(content);
								boolean resultflag = jsonObject.getBoolean("result");
								logoutData(resultflag);
								//wifi公网服务
								Intent intent = new Intent(UserSettingActivity.this, PublicNetworkService.class);
								// PublicNetworkService is stopped after logoutData has run,
								// whatever resultflag was.
								stopService(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							GLog.d("sxx", "注销   操作被取消 ----成功");
						}
					}
				});
			}
		});
	}
	/**
	 * With flag false it only shows an error toast. With flag true it clears the application's
	 * user, removes the stored password (putString with null clears the key) and resets user_type
	 * to the default, so the password row shows again next time.
	 */
	private void logoutData(boolean flag){
		try {
			if (!flag){
				SystemUtil.toast(UserSettingActivity.this, R.string.log_out_err, Toast.LENGTH_SHORT);
			}else{
				// 重新设置单例对象
				isapp.setIsmartuser(null);
				userPassword = null;
				SharedPreferences.Editor editor = loginPreferences.edit();
				editor.putString("login_password", userPassword);
				editor.putInt("user_type", Constant.USER_TYPE_DEFAULT);
				editor.commit();
				logoutButton.setVisibility(View.GONE);
				SystemUtil.toast(UserSettingActivity.this, R.string.log_out_success, Toast.LENGTH_SHORT);
				//跳转到splashActivity
				Intent intent=new Intent(UserSettingActivity.this,SplashActivity.class);
				// NEW_TASK with CLEAR_TASK removes this activity and everything below it from the
				// back stack, so pressing back on the splash screen cannot return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				//定位加启用
				Intent Intentservice = new Intent(UserSettingActivity.this,SenceAutoExcuteByLocationService.class); 
				// Starts SenceAutoExcuteByLocationService as part of a completed logout.
				startService(Intentservice);
				//关闭信鸽推送服务
				InitXingGe.getInstance(this).unRegister();
				finish();
			}
		} catch (Exception e) {
            GLog.d("sxx", "log out exception"+e.toString());
            e.printStackTrace();
		}
	} 

	/**
	 * Second prompt: the sure button uploads first, and the cancel text logs out without
	 * uploading; the answer comes back under COMMIT_CONFIG.
	 */
	private void SyncData() {
		Bundle bundle = new Bundle();		
		bundle.putString("replaceTip", getResources().getString(R.string.exit_sync_data_to_cloud));
		bundle.putString("sureText", getResources().getString(R.string.sync));
		bundle.putString("cancleText", getResources().getString(R.string.exit_sync_data_to_cloud_cancle));
		Intent intent = new Intent(this,DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, COMMIT_CONFIG);		
	}
	
	private void syncCloudConfiguration(){
		// Nothing is uploaded when no user is logged in: logout goes on without it.
		if(isapp.getIsmartuser()!=null){
			try {						
				// Called from onActivityResult, which already runs on the UI thread, so
				// GetLocalData runs straight away there.
				runOnUiThread(new GetLocalData());
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}else{
			logOut();
		}
	}
	
	/**
	 * Serialises the local configuration through SysData and uploads it with the app's versionCode
	 * as a string, so versionCode 42 is sent as "42". Only a confirmed upload goes on into logOut;
	 * on failure progressDialog is dismissed and the user stays logged in.
	 */
	private class GetLocalData implements Runnable {
		@Override
		public void run() {
			try {
				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				SysData sysData = new SysData(UserSettingActivity.this);
				RemoteUserService.UploadUserConfiguration(sysData.getJSONData(), info.versionCode+"", 
						new AsyncHttpResponseHandler() {
				            @Override
				            public void onFailure(Throwable error, String content) {
								runOnUiThread(new Runnable() {
				            		public void run () {
				            			// progressDialog was assigned in onActivityResult just
				            			// before syncCloudConfiguration was called, so it is set
				            			// by the time this runs.
				            			progressDialog.dismiss();
				            			SystemUtil.toast(UserSettingActivity.this, R.string.net_err, Toast.LENGTH_SHORT);
				            		}
				            	});
				            }

				            @Override
				            public void onSuccess(int statusCode, String content) {
								GLog.d("sxx", "syn localdata to cloud sucessful");
				                // Only a 200 with "result" true goes on to logOut. A 401 drops the
				                // cached user; any other code ends the wait with the sync-failed message.
				                switch (statusCode) {
				                case 200:
				                	//上传服务器成功
				                	try {
										JSONObject jsonObject = new JSONObject(content);
										boolean resultflag = jsonObject.getBoolean("result");
										if(resultflag){
											// The progress dialog stays up, so logOut's callbacks,
											// which check isShowing, go on to finish the logout.
											logOut();
										}else{//同步失败，提示重新同步
											runOnUiThread(new Runnable() {
							            		public void run () {
							            			progressDialog.dismiss();
									            	Toast.makeText(UserSettingActivity.this, getResources().getString(R.string.sync_failed_again), Toast.LENGTH_SHORT).show();
							            		}
							            	});													
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
				                    break;
				                case 400:
				                    break;
				                case 401:
				                	// Drops the cached user; the sync-failed message below is
				                	// still shown.
				                	isapp.setIsmartuser(null);
				                    break;
				                case 403:
				                	GLog.d("syncCloudConfiguration", "没有权限 ");
				                	break;
				                case 404:	                	
				                    break;
				                case 503:
				                	break;
				                }					
				                // Covers every status except 200, including codes that have no
				                // case above.
				                if (statusCode != 200) {
				                	runOnUiThread(new Runnable() {
				                		public void run () {
				                			progressDialog.dismiss();
				                			SystemUtil.toast(UserSettingActivity.this, R.string.sync_failed_again, Toast.LENGTH_SHORT);
				                		}
				                	});
				                }
				            }
				            
				        }
				);
			} catch (Exception e) {
				e.printStackTrace();
			}				
	    }
	}	
}
