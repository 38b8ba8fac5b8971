/*
 * Shows a full-screen splash screen and decides where the app goes next: the main screen, a lock
 * screen first, or a login and register panel. onCreate reads the CONFIG preferences and any
 * launch extras, takes a snapshot of the local rooms, then starts the login and version requests.
 * The network callbacks report their outcome to mHandler as IS_LOGIN, NOT_LOGIN or
 * NOT_ALLOW_LOGIN. mHandler turns IS_LOGIN into either a delayed run, which opens the next
 * activity and finishes this one, or an APP_LOCK_OK step that launches a lock screen. Results from
 * the child screens return through onActivityResult, which can also post run.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.FirVersionConstant;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.pushclient.SDKUtils;
import com.ixdelor.sdk.ISmartManager;
import com.ixdelor.xgtpush.Init.InitXingGe;
import com.ixdelor.xgtpush.Init.RegisterCallback;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.activity.finger.AppKeyPassActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.AppLockVerifyActivity;
import com.p2p.push.RTPushDoorBellManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds (1000, one second) that mHandler waits after IS_LOGIN before it posts
     * run or sends APP_LOCK_OK.
     */
    private final int SPLASH_DISPLAY_LENGHT = 1000;
    private SharedPreferences mPreferences;
    private ImageView title_advertising, bottom_advertising;
    private LinearLayout loginPanel;
    iSmartApplication isapp;
    private static final String TAG = "SplashActivity";
    /**
     * These are the what codes that mHandler understands. The network callbacks send the first
     * three, and IS_LOGIN itself schedules APP_LOCK_OK when the app lock is on.
     */
    private static final int IS_LOGIN = 1;          //登陆成功
    private static final int NOT_LOGIN = 2;         //未登陆
    private static final int NOT_ALLOW_LOGIN = 3; //不允许登陆
    private static final int APP_LOCK_OK = 6;
    int gateStatusRefreshSteps = 1;
    /**
     * Chooses where run goes: true opens StartingPageActivity and false opens MainActivity.
     * onCreate sets it to false after starting the checks.
     */
    private boolean isFirst = false;
    /**
     * Copy of the open_finger preference. It is read in onCreate and again in onResume, so a
     * change made while another screen was on top is seen when IS_LOGIN is handled.
     */
    private boolean isOpenFinger;

    /**
     * Leaves the splash screen by starting the next activity and then finishing this one, so Back
     * does not return here. It is posted through mHandler after a login, or through a new Handler
     * from onActivityResult.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            if (isFirst) {
                Intent mainIntent = new Intent(SplashActivity.this, StartingPageActivity.class);
                SplashActivity.this.startActivity(mainIntent);
            } else {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
            }
            SplashActivity.this.finish();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.i(TAG, "onCreate");
        // The title feature must be requested before setContentView or Android throws. Together
        // with FLAG_FULLSCREEN it lets the splash layout fill the whole screen.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);
        mPreferences = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
        // Launch extras are read before checkLogin, so a complete set of them replaces the stored
        // account for this start.
        thridStart();

        isapp = (iSmartApplication) this.getApplication();
        // Local rooms are copied as maps now. The login callback later uses the size of this list
        // to decide whether a non-extras account can go on without downloading data.
        roomList = new ArrayList<Map<String, String>>();
        List<Room> listRoom = RoomManager.getInstance(this).getRooms();
        for (int i = 0; i < listRoom.size(); i++) {
            roomList.add(listRoom.get(i).getModelMap());
        }
        loginPanel = (LinearLayout) findViewById(R.id.login_panel);
        bottom_advertising = (ImageView) findViewById(R.id.zq_splash_advertising);
        title_advertising = (ImageView) findViewById(R.id.zq_splash_title_advertising);
        isOpenFinger = mPreferences.getBoolean("open_finger", false);
        // The order matters only for the settings and the locale flag, which are synchronous.
        // checkLogin and checkFirVersionUpdate just start requests, and their callbacks arrive
        // later through mHandler or the preferences.
        checkSetting(isapp);
        checkAppVersion();
        checkLogin();
        checkFirVersionUpdate();
        isFirst = false;
    }

    /**
     * Takes an account from the launching intent's extras. Missing keys default to empty strings,
     * and the fields change only when prefix, username, password and email are all non-empty. In
     * that case the prefix goes in front of both name and email, so prefix "ab" and username "joe"
     * give userName "abjoe". userType becomes 3, which makes checkLogin skip the stored
     * credentials.
     */
    private void thridStart() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String prefix = bundle.getString("prefix", "");
            String userName = bundle.getString("username", "");
            String password = bundle.getString("password", "");
            String email = bundle.getString("email", "");
            if (!prefix.isEmpty() && !password.isEmpty() && !userName.isEmpty() && !email.isEmpty()) {
                this.userName = prefix + userName;
                this.userEmail = prefix + email;
                this.userPwd = password;
                userType = 3;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the messages and delayed runnables already queued on mHandler, so a pending run
        // cannot start another activity after this one is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        GLog.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GLog.i(TAG, "onNewIntent");
    }

    @Override
    protected void onResume() {
        GLog.i(TAG, "onResume");
        super.onResume();
        // The lock screens or the settings may have changed open_finger while this activity was
        // paused, so the value is read again here.
        isOpenFinger = mPreferences.getBoolean("open_finger", false);
    }

    /**
     * Used when no automatic login is tried or it fails. The panel stays hidden when the stored
     * user_type is 3, the same type that thridStart sets for accounts given as launch extras. Both
     * advertising images are always hidden.
     */
    public void loginView() {
        if (mPreferences.getInt("user_type", Constant.USER_TYPE_DEFAULT) == 3) {
            loginPanel.setVisibility(View.GONE);
        } else {
            loginPanel.setVisibility(View.VISIBLE);
        }
        title_advertising.setVisibility(View.GONE);
        bottom_advertising.setVisibility(View.GONE);
    }

    /**
     * Hides the panel and both images while a login is running or the screen is about to be left.
     */
    public void showView() {
        loginPanel.setVisibility(View.GONE);
        title_advertising.setVisibility(View.GONE);
        bottom_advertising.setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch uses the result code, not the request code. Results from register (100),
        // login (1) and the lock screens (0) are therefore handled alike. Code 200 hides the
        // panels and leaves after 100 ms, and 300 leaves at once. Any other code, such as
        // RESULT_CANCELED (0) from a closed screen, keeps the splash screen as it is.
        switch (resultCode) {
            case 200:
                GLog.d("sky","splashActivity register and login success");
                showView();
                new Handler().postDelayed(run, 100);
                break;

            case 300:
                new Handler().post(run);
                break;
            default:
                break;
        }
    }

    /**
     * Opens RegisterActivity with request code 100. Its result comes back through
     * onActivityResult.
     */
    public void register(View v) {
        Intent it = new Intent(this, RegisterActivity.class);
        startActivityForResult(it, 100);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * The account that checkLogin tries. The defaults are Constant.USER_TYPE_DEFAULT and empty
     * strings, and thridStart or the CONFIG preferences fill them in. These fields are declared
     * below onCreate, but as instance fields they are set when the object is built, before
     * onCreate runs.
     */
    private int userType = Constant.USER_TYPE_DEFAULT;
    private String userName = "", userPwd = "", userEmail = "";
    /**
     * Passed unchanged to RemoteUserService.CheckLogin. Nothing in this class changes it.
     */
    private int enCrypt = 1;

    /**
     * Copies two CONFIG flags to the application, each inverted. A stored vibrator value of true
     * turns vibration off, and a missing key (read as false) turns it on. The shake flag works the
     * same way. A null app falls back to getApplication().
     */
    private void checkSetting(iSmartApplication app) {
        if (app == null) {
            app = (iSmartApplication) this.getApplication();
        }
        boolean state = this.getSharedPreferences("CONFIG", MODE_PRIVATE).getBoolean("vibrator", false);
        app.enableVibrator = !state;
        boolean shake = this.getSharedPreferences("CONFIG", MODE_PRIVATE).getBoolean("shake", false);
        app.enableShake = !shake;
    }

    /**
     * 检查Apk更新信息
     */
    private boolean checkVersionUpdate() {

        // Asks the server for the latest release of the app named by app_name. On a true result,
        // the value fields are copied into CONFIG. Every field is read before the editor is
        // opened, so a missing key throws JSONException and nothing partial is written. The call
        // only starts the request, so the true returned below does not reflect its outcome.
        RemoteUserService.CheckVersion(
                iSmartApplication.getApp().getResources().getString(R.string.app_name), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            GLog.v(TAG, "content:" + content);
                            boolean resultflag = new JSONObject(content).getBoolean("result");
                            if (resultflag) {
                                SharedPreferences mPreferences = SplashActivity.this.getSharedPreferences("CONFIG", MODE_PRIVATE);
                                JSONObject returnval = new JSONObject(content).getJSONObject("value");
                                String apkname = returnval.getString("apkName");
                                String appname = returnval.getString("appName");
                                String url = returnval.getString("downloadUrl");
                                String verName = returnval.getString("verName");
                                int verCode = returnval.getInt("verCode");
                                String descShort = returnval.getString("description");
                                String updateDescrptionUrl = returnval.getString("updateDescrptionUrl");

                                SharedPreferences.Editor editor = mPreferences.edit();
                                editor.putString("apkname", apkname);
                                editor.putString("appname", appname);
                                editor.putString("url", url);
                                editor.putString("description", descShort);
                                editor.putString("verName", verName);
                                editor.putString("updateDescrptionUrl", updateDescrptionUrl);
                                editor.putInt("verCode", verCode);
                                editor.commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        GLog.e("SplashActivity", "checkVersionUpdate");
                    }
                });

        return true;
    }

    /**
     * 检查Fir.im Apk更新信息
     */
    private boolean checkFirVersionUpdate() {
        // Test builds skip the lookup and return false. Every other build type queries Fir.im with
        // the app id from FirVersionConstant.
        if (PublishHelper.getBuildType() == PublishHelper.BuildType.Test) {
            return false;
        }
        // Writes the same CONFIG keys as checkVersionUpdate, except apkname and
        // updateDescrptionUrl. The service's name is stored under appname, and a fixed localized
        // string is stored as the description. It returns true as soon as the request is started.
        RemoteUserService.CheckFirVersion(
                FirVersionConstant.getAppID(this), "YOUR_FIR_API_TOKEN", new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            GLog.v(TAG, "content:" + content);
                            JSONObject jsonObject = new JSONObject(content);
                            String apkname = jsonObject.getString("name");
                            String url = jsonObject.getString("install_url");
                            String verName = jsonObject.getString("versionShort");
                            int verCode = jsonObject.getInt("version");
                            // changelog is read but not stored. Because getString throws on a
                            // missing key, a reply without it still stops every write below.
                            jsonObject.getString("changelog");

                            SharedPreferences mPreferences = SplashActivity.this.getSharedPreferences("CONFIG", MODE_PRIVATE);
                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putString("appname", apkname);
                            editor.putString("url", url);
                            editor.putString("description", getResources().getString(R.string.zq_has_new_version));
                            editor.putString("verName", verName);
                            editor.putInt("verCode", verCode);
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        GLog.e("SplashActivity", "checkVersionUpdate");
                    }
                });

        return true;
    }


    /**
     * Picks the account and starts the login request. If the account did not come from launch
     * extras, the stored CONFIG values replace the defaults, and each getString keeps the current
     * value when its key is absent. A non-empty name and password lead to CheckLogin, whose
     * callback reports to mHandler. Otherwise the login panel is shown.
     */
    private void checkLogin() {
        if (userType != 3) {
            userType = mPreferences.getInt("user_type", userType);
            userName = mPreferences.getString("login_name", userName);
            userPwd = mPreferences.getString("login_password", userPwd);
            userEmail = mPreferences.getString("user_email", userEmail);
        }

        // lastVersion defaults to 0. A first start with versionCode 40 stores 40 and goes on, and
        // a later start with the same code skips this block. An upgrade that reaches versionCode
        // 33 stores 33 first, so the following clear of login_name and the early return to the
        // login panel happen only once.
        int lastVersion = mPreferences.getInt("lastVersion", 0);
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            int currentVersion = info.versionCode;
            if (currentVersion > lastVersion) {
                mPreferences.edit().putInt("lastVersion", currentVersion).commit();
                if (currentVersion == 33) {
                    mPreferences.edit().putString("login_name", "").commit();
                    loginView();
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Both the name and the password must be non-null and non-empty. The email is not checked.
        if (userName != null && userPwd != null && !"".equals(userName) && !"".equals(userPwd)) {
            showView();
            // Sends the name, the encryption flag, the password, the push client id from
            // SDKUtils.getCID, the user type and the email. Each outcome below ends in a message
            // to mHandler, except the userType 3 path, which leaves that message to
            // downloadConfiguration.
            RemoteUserService.CheckLogin(userName, enCrypt, userPwd, SDKUtils.getCID(getApplicationContext()), userType, userEmail, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        boolean resultflag = new JSONObject(content).getBoolean("result");
                        // A false result is sent as NOT_LOGIN. The stored password is kept here,
                        // unlike in the branches below that blank login_password.
                        if (!resultflag) {
                            Message msg = new Message();
                            msg.what = NOT_LOGIN;
                            mHandler.sendMessage(msg);
                            GLog.d(TAG, "result false");
                        } else {
                            JSONObject returnval = new JSONObject(content).getJSONObject("value");
                            boolean allowLogin = returnval.getBoolean("AllowLogin");
                            // When login is allowed, push registration is started first, and then
                            // the path splits on userType.
                            if (allowLogin) {
                                registerXGTPush();

                                // An account from launch extras is saved to CONFIG with user_type
                                // 3, so later starts find it without extras. Its configuration is
                                // then downloaded.
                                if (userType == 3) {
                                    SharedPreferences.Editor editor = mPreferences.edit();
                                    editor.putString("login_name", userName);
                                    editor.putString("login_password", userPwd);
                                    editor.putString("user_email", userEmail);
                                    editor.putInt("user_type", 3);
                                    editor.commit();

                                    iSmartUser iUser = new iSmartUser();
                                    iUser.setEmail(returnval.getString("Email"));
                                    iUser.setLoginID(returnval.getString("id"));
                                    iUser.setPassword(userPwd);
                                    iUser.setUserName(userName);
                                    isapp.setIsmartuser(iUser);
                                    downloadConfiguration();
                                } else {
                                    // Other accounts do not download data and depend on the room
                                    // snapshot from onCreate. With at least one room, the user is
                                    // set and IS_LOGIN is sent. With none, putString(null) removes
                                    // login_password, so this start and the next one both end at
                                    // the login panel.
                                    RTPushDoorBellManager.getInstance(getApplicationContext()).subscribeAll();
                                    if (roomList != null && roomList.size() > 0) {

                                        GLog.d(TAG, "splash \u672c\u5730\u6709\u6570\u636e");
                                        iSmartUser iUser = new iSmartUser();
                                        iUser.setEmail(returnval.getString("Email"));
                                        iUser.setLoginID(returnval.getString("id"));
                                        iUser.setPassword(userPwd);
                                        iUser.setUserName(userName);
                                        isapp.setIsmartuser(iUser);

                                        Message msg = new Message();
                                        msg.what = IS_LOGIN;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        GLog.d(TAG, "splash \u672c\u5730\u65e0\u6570\u636e");
                                        mPreferences.edit().putString("login_password", null).commit();
                                        Message msg = new Message();
                                        msg.what = NOT_LOGIN;
                                        mHandler.sendMessage(msg);
                                    }
                                    GLog.d(TAG, "splashActivity login");
                                }
                            } else {
                                // NOT_ALLOW_LOGIN shows the panel without the failure toast. The
                                // password is still removed, so the next start does not retry
                                // automatically.
                                Message msg = new Message();
                                msg.what = NOT_ALLOW_LOGIN;
                                mHandler.sendMessage(msg);

                                SharedPreferences.Editor editor = mPreferences.edit();
                                editor.putString("login_password", null);
                                editor.commit();
                                GLog.d(TAG, "splashActivity login fail");
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is handled like having no local data: the
                        // password is removed and NOT_LOGIN is sent.
                        e.printStackTrace();
                        mPreferences.edit().putString("login_password", null).commit();
                        Message msg = new Message();
                        msg.what = NOT_LOGIN;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // To continue offline, the name and password in memory must match CONFIG
                    // exactly. An account from launch extras that was never saved fails this test
                    // and gets NOT_LOGIN.
                    GLog.d(TAG, "login fail");

                    // offline: keep the stored credentials and continue
                    if (userName != null && userPwd != null
                            && userName.equals(mPreferences.getString("login_name", ""))
                            && userPwd.equals(mPreferences.getString("login_password", ""))) {
                        // The offline user has only a name and a password, because Email and id
                        // come only from a server reply.
                        iSmartUser iUser = new iSmartUser();
                        iUser.setPassword(userPwd);
                        iUser.setUserName(userName);
                        isapp.setIsmartuser(iUser);
                        Message msg = new Message();
                        msg.what = IS_LOGIN;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = NOT_LOGIN;
                        mHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            GLog.d(TAG, "checklogin null");
            loginView();
        }
    }

    /**
     * Null until onCreate fills it. It is read only inside the login callback.
     */
    private List<Map<String, String>> roomList = null;

    /**
     * Built with the no-argument Handler on the thread that creates the activity, so handleMessage
     * and run execute there whatever thread a network callback used.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IS_LOGIN:
                    // Both branches wait SPLASH_DISPLAY_LENGHT. With the app lock on, the next
                    // step is APP_LOCK_OK, not run.
                    if (isOpenFinger) {
                        GLog.i("stefanl:isOpen=true");
                        mHandler.sendEmptyMessageDelayed(
                                APP_LOCK_OK,
                                SPLASH_DISPLAY_LENGHT);
                    } else {
                        mHandler.postDelayed(run, SPLASH_DISPLAY_LENGHT);

                    }
                    break;

                // There is no break here. After its toast, NOT_LOGIN falls into NOT_ALLOW_LOGIN
                // and shows the login panel as well.
                case NOT_LOGIN:
                    GLog.e("login", "\u767b\u9646\u5931\u8d252");
                    SystemUtil.toast(SplashActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                case NOT_ALLOW_LOGIN:
                    loginView();
                    break;

                // A non-empty APP_LOCK_PASS opens AppKeyPassActivity in key mode, and otherwise
                // AppLockVerifyActivity opens. Both use request code 0, and run follows only when
                // they return result code 200 or 300.
                case APP_LOCK_OK:
                    if (!mPreferences.getString("APP_LOCK_PASS", "").
                            equals("")) {
                        GLog.i("stefanl:StartAppPass");
                        Intent intent = new Intent(
                                SplashActivity.this,
                                AppKeyPassActivity.class);
                        intent.putExtra(AppKeyPassActivity.APP_LOCK_PASS, AppKeyPassActivity.ACTION_KEY_DATA);
                        startActivityForResult(intent, 0);
                    } else {
                        GLog.i("stefanl:FingerLock");
                        Intent intent = new Intent(
                                SplashActivity.this,
                                AppLockVerifyActivity.class);
                        startActivityForResult(intent, 0);
                    }
                    break;
                // Any other what value simply leaves the screen after the usual delay.
                default:
                    mHandler.postDelayed(run, SPLASH_DISPLAY_LENGHT);
                    break;
            }
        }
    };


    /**
     * The callback is set before register() so that it is in place when the result arrives. A
     * token is stored with SystemUtil.savePid, and a failure is ignored.
     */
    public void registerXGTPush() {
        InitXingGe.getInstance(this).setRegisterCallback(new RegisterCallback() {
            @Override
            public void onSuccess(String token) {
                SystemUtil.savePid(SplashActivity.this, token);
            }

            @Override
            public void onFail(String error) {

            }
        });
        InitXingGe.getInstance(this).register();
    }

    /**
     * Opens LoginActivity with request code 1. Its result comes back through onActivityResult.
     */
    public void login(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Fetches the account's cloud configuration. On status 200 it writes the data to the local
     * database through SysData, reloads gateways, tells the UI that scenes changed and clears
     * localDataChanged. 401, 403, a parse error or a failed request only show a toast and then
     * send IS_LOGIN. Other status codes send no message.
     */
    private void downloadConfiguration() {
        final SysData sysData = new SysData(this);

        RemoteUserService.DownloadUserConfiguration(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                switch (statusCode) {
                    case 401:// 未登录
                        GLog.d("sxx", "4");
                        SystemUtil.toast(SplashActivity.this, R.string.network_error,
                                Toast.LENGTH_SHORT);
                        mHandler.sendEmptyMessage(IS_LOGIN);
                        break;
                    case 403://无权限
                        GLog.d("sxx", "5");
                        GLog.d("syncCloudConfiguration", "\u6ca1\u6709\u6743\u9650 ");
                        SystemUtil.toast(SplashActivity.this, R.string.network_error,
                                Toast.LENGTH_SHORT);
                        mHandler.sendEmptyMessage(IS_LOGIN);
                        break;
                    case 200:
                        try {
                            com.alibaba.fastjson.JSONObject value = com.alibaba.fastjson.JSONObject.parseObject(content);
                            boolean resultflag = value.getBoolean("result");
                            com.alibaba.fastjson.JSONObject jsonObj = null;
                            int versionCode = 0;
                            // A true result supplies ClientVersion and a Configuration string that
                            // is parsed as JSON. A false result resets the room and scene managers
                            // and leaves jsonObj null, so the database is not updated.
                            if (resultflag) {
                                com.alibaba.fastjson.JSONObject returnval = value.getJSONObject("value");
                                versionCode = returnval.getInteger("ClientVersion");
                                String conf = returnval.getString("Configuration");
                                jsonObj = com.alibaba.fastjson.JSONObject.parseObject(conf);

                            } else {
                                RoomManager.getInstance(isapp).reInitData();
                                SceneManager.getInstance(isapp).reInitData();
                            }

                            if (jsonObj != null) {
                                try {
                                    sysData.updateDataBase(jsonObj, versionCode);
                                } catch (Exception e) {
                                    // A database error is rethrown unchecked so the outer catch
                                    // handles it. It shows a toast and sends IS_LOGIN, skipping
                                    // the gateway reload, the broadcast and the localDataChanged
                                    // reset.
                                    throw new RuntimeException(e);
                                }
                            }


                            GLog.d("sxx", "\u5207\u6362\u4e86\u8d26\u6237 \u540c\u6b65\u6570\u636e successs");
                            // The gateways are reloaded after the database update, so they are
                            // read from the configuration just written.
                            ISmartManager.loadGateway(SplashActivity.this);
                            GLog.d("sxx", "after sync data reloadgateway");
                            Intent it = new Intent(GConstant.UI_SCENE_CHANGE_ACTION);
                            sendBroadcast(it);
                            isapp.setRoomFragmentsModify(true);
                            // Marks the local data as matching the cloud copy that was just
                            // downloaded.
                            mPreferences.edit().putBoolean("localDataChanged", false).commit();

                            GLog.d("sxx","login save");
                            RTPushDoorBellManager.getInstance(getApplicationContext()).subscribeAll();

                            Message msg = new Message();
                            msg.what = IS_LOGIN;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SystemUtil.toast(SplashActivity.this, R.string.network_error,
                                    Toast.LENGTH_SHORT);
                            mHandler.sendEmptyMessage(IS_LOGIN);
                        }

                        break;
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                GLog.d("sxx", "\u5207\u6362\u4e86\u8d26\u6237 \u540c\u6b65\u6570\u636efail");
                SystemUtil.toast(SplashActivity.this, R.string.network_error,
                        Toast.LENGTH_SHORT);
                // As in the offline start: go on with the data stored on the phone.
                mHandler.sendEmptyMessage(IS_LOGIN);
            }
        });

    }

    /**
     * Sets the app's version flag from the country of the configuration locale. "CN" gives CN, and
     * any other country, for example "US" or an empty one, gives EN.
     */
    public void checkAppVersion() {
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            isapp.AppVersion = "CN";
        } else {
            isapp.AppVersion = "EN";
        }
    }

}
