/*
 * Hosts the app's main screen. A row of radio-button tabs picks which fragment the
 * FragmentPagerAdapter shows in the container, while the voice tab opens a separate activity
 * instead. The chosen tab id is kept in currentTabId, set by clicks and by EventBus Bundles, and
 * reapplied on every onResume. Alongside, the activity searches the LAN for gateways not yet bound
 * and opens AddBoxActivity for a new one. It also downloads a newer APK over Wi-Fi and offers to
 * install it, and prompts for notification permission and for syncing changed local data;
 * listeners and receivers registered in onCreate are removed in onDestroy.
 */
package com.evsabex.ismartandroid2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dps.ppcs_api.DPS_Service;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Gateway;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NotificationsUtils;
import com.ixdelor.sdk.android.network.NetworkManager;
import com.evsabex.ismartandroid2.controlService.PublicNetworkService;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.DownloadManager;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.activity.SyncActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.AddBoxActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneFragment;
import com.evsabex.ismartandroid2.ui.fragment.SettingFragment;
import com.evsabex.ismartandroid2.ui.widge.ConfirmDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, DeviceListener<GatewayResponse>, DownloadManager.DownloadListener,
        NetworkManager.NetworkListener {
    private static final String TAG = "MainActivity";
    private RadioButton tabHome, tabScene, tabVoice, tabSetting, tabMagic;
    /**
     * Resource id of the selected tab. It stays 0 until a click or an EventBus event sets it, and
     * onResume maps 0 to the home tab.
     */
    private int currentTabId;
    private FrameLayout mContainer;
    public CompoundButton currentButtonView;
    private DownloadManager mDownloadManager;
    /**
     * Set on the first completed download, so later completions in the same activity instance show
     * no second update dialog.
     */
    private boolean hasShowUpdate;
    private NetworkManager mNetworkManager;
    private SharedPreferences pref;
    private String mAppPath;
    /**
     * Dialog passed to RefreshGateOnlineStatus; null means the caller supplied none. noNewGateway
     * and GetBoxSuccessed act only when it is null or still showing, and they dismiss and clear
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Whether a failed gateway search should show the no-gateway notice; it is cleared once the
     * notice is posted.
     */
    private boolean showToast;
    /**
     * Created with the activity, so it runs on the main thread. It handles message 1 from
     * noNewGateway and also runs the delayed AddBoxActivity launch.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // 提示未检测到网关
                    Bundle bundle = new Bundle();
                    bundle.putString("headTitle", getResources().getString(R.string.zq_nitoce_title));
                    bundle.putString("replaceTip", getResources().getString(R.string.no_check_network));
                    bundle.putString("cancleText", getResources().getString(R.string.ok));

                    // The notice is a CustomDialog activity, started with the application context
                    // and a Bundle holding its title, text and button label.
                    Intent intent = new Intent(getApplicationContext(), CustomDialog.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
                default:
                    break;
            }
        }

    };
    iSmartApplication isapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null rather than savedInstanceState restores no saved fragment state, so the tab
        // fragments are created afresh through the adapter.
        super.onCreate(null);
        GLog.i(TAG, "----onCreate-----");
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isapp = (iSmartApplication) getApplication();
        setContentView(R.layout.activity_main);
        initView();
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        registerLanguageChange();
        spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written, so a fresh install counts as a
        // first start.
        isFirstIn = spf.getBoolean("is_first_start", true);
        mDownloadManager = DownloadManager.getInstance();
        mDownloadManager.addDownloadListener(this);
        mNetworkManager = NetworkManager.getInstance(this);
        mNetworkManager.addListener(this);
        // A set localDataChanged flag means local edits are not yet synced, so the user is offered
        // SyncActivity.
        if (spf.getBoolean("localDataChanged", false)) {
            showUpLoadLocalData();
        }
        startService(new Intent(this, PublicNetworkService.class));
        startService(new Intent(this, DPS_Service.class));
        SpeechUtility.createUtility(isapp, "appid=" + getString(R.string.app_id));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
        ViewGroup.LayoutParams lp = rg.getLayoutParams();
        lp.width = screenWidth;
        // The tab bar is stretched to the full screen width with a fixed height-to-width ratio.
        // For a 1080-pixel-wide screen the height is (int)(0.21388888888888888 × 1080) = 231
        // pixels.
        lp.height = (int) (0.21388888888888888 * screenWidth);
        // Lets onEventMainThread receive Bundles carrying a TabId; onDestroy undoes the
        // registration.
        EventBus.getDefault().register(this);
        GLog.i("stefan", "ISFIRST:" + isFirstIn);
        // On the first start only, the flag is flipped with a synchronous commit before the
        // battery and notification-permission prompts run, so later launches skip them.
        if (isFirstIn) {
            //修改成已经不是第一次的状态了，避免下次启动还是是第一次
            spf.edit().putBoolean("is_first_start", false).commit();
            NotificationsUtils.startBattery(this);
            obtain();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        GLog.i(TAG, "----onStart----currentTabId=" + currentTabId + "isapp.enableFinger:"+isapp.enableFinger);
        test();
    }

    /**
     * Logs the SDK level and, on API 23 and above where isIgnoringBatteryOptimizations exists,
     * whether the app is exempt from battery optimization. It changes no state.
     */
    private void test() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        GLog.i("版本:"+android.os.Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            GLog.i("白名单:"+powerManager.isIgnoringBatteryOptimizations(this.getPackageName()));
        }
    }

    private boolean isFirstIn = true;
    SharedPreferences spf;

    /**
     * Shows a ConfirmDialog only when app notifications are disabled. Confirming opens the
     * settings through NotificationsUtils, while cancel or back just closes it.
     */
    private void obtain() {
        /**
         * 判断通知栏权限
         */
        boolean isNotify = NotificationsUtils.isNotificationEnable(this);
        if (!isNotify) {
            ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.permission_notic),
                    new ConfirmDialog.OnConfirmDialogListener() {

                        @Override
                        public void confirm() {
                            NotificationsUtils.goToSet(MainActivity.this);
                        }

                        @Override
                        public void cancel() {
                        }
                    }, R.style.dialog);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainActivity"); // 统计页面
        MobclickAgent.onResume(this);
        // isJustOpen limits the silent gateway search (no dialog, no toast) to one run per app
        // launch instead of one per resume.
        if (isapp.isJustOpen) {
            RefreshGateOnlineStatus(null, false);
            isapp.isJustOpen = false;
        }
        GLog.d("MainActivity", "onresume");
        // Runs on every resume, but a download starts only on Wi-Fi and only when the stored
        // version code is newer.
        getNewVersion();
        // Clearing every tab first makes the following setChecked(true) a real state change.
        // CompoundButton fires onCheckedChanged only on a change, and that callback is what shows
        // the fragment.
        tabHome.setChecked(false);
        tabMagic.setChecked(false);
        tabScene.setChecked(false);
        tabVoice.setChecked(false);
        tabSetting.setChecked(false);

        switch (currentTabId) {
            case R.id.radio_home:
                tabHome.setChecked(true);
                break;
            case R.id.radio_magic:
                tabMagic.setChecked(true);
                break;
            case R.id.radio_scene:
                tabScene.setChecked(true);
                break;
            case R.id.radio_setting:
                tabSetting.setChecked(true);
                break;
            default:// 出错时默认回首页
                tabHome.setChecked(true);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
        GLog.d("sky", "onpause");
    }

    /**
     * Only the four fragment tabs get the checked-change listener. The voice tab has only a click
     * listener because it opens an activity, not a fragment.
     */
    private void initView() {
        tabHome = (RadioButton) findViewById(R.id.radio_home);
        tabScene = (RadioButton) findViewById(R.id.radio_scene);
        tabSetting = (RadioButton) findViewById(R.id.radio_setting);
        tabMagic = (RadioButton) findViewById(R.id.radio_magic);
        tabVoice = (RadioButton) findViewById(R.id.radio_voice);
        mContainer = (FrameLayout) findViewById(R.id.container);
        tabHome.setOnCheckedChangeListener(this);
        tabScene.setOnCheckedChangeListener(this);
        tabSetting.setOnCheckedChangeListener(this);
        tabMagic.setOnCheckedChangeListener(this);
        tabHome.setOnClickListener(this);
        tabScene.setOnClickListener(this);
        tabSetting.setOnClickListener(this);
        tabVoice.setOnClickListener(this);
        tabMagic.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The tab's resource id serves as the adapter position. getItem switches on the same
            // ids, and the fragment-manager tag comes from that id, so an existing fragment with
            // that tag is reattached instead of being built again.
            Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, buttonView.getId());
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
            // finishUpdate commits the transaction opened by instantiateItem; without it the
            // fragment would not be added or attached.
            mFragmentPagerAdapter.finishUpdate(mContainer);
        }
    }

    /**
     * Positions are tab resource ids, not 0..n, and an unknown id falls back to a new home
     * fragment. The magic fragment is created from its class name through Fragment.instantiate.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case R.id.radio_home:
                    fragment = HomeContentfragment.instantiation(1);
                    break;

                case R.id.radio_scene:
                    fragment = SceneFragment.instantiation(2);
                    break;
                case R.id.radio_setting:
                    fragment = SettingFragment.instantiation(3);
                    break;
                case R.id.radio_magic:
                    fragment = Fragment.instantiate(MainActivity.this, "com.evsabex.ismartandroid2.ui.activity.magic.MagicListFragment");
                    break;
                default:
                    fragment = HomeContentfragment.instantiation(1);
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    };
    String webFragmentTag;

    @Override
    public void onClick(View view) {

        // Each fragment tab records itself in currentTabId and unchecks the others. The voice tab
        // leaves currentTabId unchanged and opens the voice activity with custom animations.
        switch (view.getId()) {
            case R.id.radio_home:
                currentTabId = R.id.radio_home;
                tabMagic.setChecked(false);
                tabScene.setChecked(false);
                tabVoice.setChecked(false);
                tabSetting.setChecked(false);
                break;
            case R.id.radio_magic:
                currentTabId = R.id.radio_magic;
                tabHome.setChecked(false);
                tabScene.setChecked(false);
                tabVoice.setChecked(false);
                tabSetting.setChecked(false);
                break;
            case R.id.radio_voice:
                ActivityManager.gotoActivity(MainActivity.this, "ACTIVITY_VOICE", null);
                this.overridePendingTransition(R.anim.voice_activity_enter_anim, R.anim.home_activity_exit_anim);
                break;
            case R.id.radio_scene:
                currentTabId = R.id.radio_scene;
                tabHome.setChecked(false);
                tabMagic.setChecked(false);
                tabVoice.setChecked(false);
                tabSetting.setChecked(false);
                break;
            case R.id.radio_setting:
                currentTabId = R.id.radio_setting;
                tabHome.setChecked(false);
                tabMagic.setChecked(false);
                tabScene.setChecked(false);
                tabVoice.setChecked(false);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus delivers Bundles here on the main thread. A missing TabId or -1 leaves the tab
     * unchanged, and a new id is shown only at the next onResume, which reapplies currentTabId.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            int tabId = bundle.getInt("TabId", -1);
            GLog.i(TAG, "----onStart----tabId=" + tabId);
            if (tabId > -1) {
                currentTabId = tabId;
            }
        }
    }

    @Override
    protected void onDestroy() {
        GLog.i(TAG, "main activity ondestroy.");
        super.onDestroy();
        // Each removal mirrors a registration made in onCreate. unregisterReceiver throws if the
        // receiver is not registered.
        unregisterReceiver(languageReceiver);
        mDownloadManager.removeDownloadListenr(this);
        mNetworkManager.removeListener(this);
        EventBus.getDefault().unregister(this);

    }

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long firstime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondtime = System.currentTimeMillis();
            // Two back presses within 3000 ms send the task to the background instead of
            // finishing. For example, with firstime 0 a press at 10000 gives 10000 > 3000, so the
            // toast shows and firstime becomes 10000. A press at 11500 then gives 1500, so
            // moveTaskToBack runs.
            if (secondtime - firstime > 3000) {
                Toast.makeText(this, getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
                firstime = secondtime;
            } else {
                moveTaskToBack(true);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Stores the caller's dialog and toast choice for the asynchronous callbacks, allows one
     * AddBoxActivity launch again, and starts the LAN search. It always returns true, and the
     * result arrives later through onSuccess or onFail.
     */
    public boolean RefreshGateOnlineStatus(ProgressDialog progressDialog, final boolean showToast) {
        this.progressDialog = progressDialog;
        this.showToast = showToast;
        isAlreadIntentAddBoxPage = false;
        sentAckToBox();
        return true;
    }

    /**
     * Does nothing when the caller's dialog is already closed, so a late reply to an abandoned
     * search has no effect. Otherwise the dialog is dismissed and cleared, and the notice is
     * posted at most once per refresh.
     */
    private void noNewGateway() {
        if (progressDialog == null || progressDialog.isShowing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (showToast) {
                mHandler.sendEmptyMessage(1);
                showToast = false;
            }
        }
    }

    /**
     * The description stored in CONFIG may hold literal backslash-n pairs, which become real line
     * breaks. mAppPath, set by getNewVersion, is passed under the key data.
     */
    private void showUpdateDialog() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdateVersion", true);
        SharedPreferences mPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
        bundle.putString("replaceTip", mPreferences.getString("description", getResources().getString(R.string.zq_has_new_version)).replace("\\n", "\n"));
        bundle.putString("cancleText", getResources().getString(R.string.next_time));
        bundle.putString("sureText", getResources().getString(R.string.update_now));
        bundle.putString("headTitle", getResources().getString(R.string.zq_has_new));
        bundle.putString("data", mAppPath);

        Intent intent = new Intent(getApplicationContext(), CustomDialog.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Confirming opens SyncActivity with startNow set; dismissing changes nothing here.
     */
    public void showUpLoadLocalData() {
        CustomerDialog dialog = new CustomerDialog(this, new CustomerDialog.onDialog() {

            @Override
            public void onDialogEnsure() {
                Intent intent = new Intent();
                intent.setClass(isapp, SyncActivity.class);
                intent.putExtra("startNow", true);
                startActivity(intent);
            }

            @Override
            public void onDialogDismiss() {
            }
        }, getResources().getString(R.string.zq_nitoce_title), getResources().getString(R.string.local_data_modified), getResources().getString(R.string.goto_sys), getResources().getString(
                R.string.next_time));
        dialog.show();
    }

    /**
     * 发送getbox给盒子
     */
    private void sentAckToBox() {
        GLog.d("", "发送查找网关请求");
        // Known gateway addresses are joined with commas and then stripped of hyphens, so AA-BB
        // and CC-DD become AABB,CCDD. A gateway without DeviceInfo still adds its separator, and
        // an empty list gives an empty string.
        String ignoreMac = "";
        List<GatewayInfo> gatewayInfos = RoomManager.getInstance(this).getGateways();
        for (int i = 0; i < gatewayInfos.size(); i++) {
            DeviceInfo deviceInfo = gatewayInfos.get(i).getDeviceInfo();
            if (deviceInfo != null) {
                ignoreMac = ignoreMac + deviceInfo.getAddr();
            }
            if (i < gatewayInfos.size() - 1) {
                ignoreMac += ",";
            }
        }
        GLog.i("  ignoreMac:" + ignoreMac);
        ignoreMac = ignoreMac.replace("-", "");

        Gateway gw = new Gateway();
        // This activity is the listener, so every reply comes back through onSuccess or onFail.
        gw.setListener(this);
        gw.searchGatewayInLan(ignoreMac);

    }

    /***
     * 查找网关是否绑定过这个网关
     */
    private boolean isBoxInBinddingList(String gateaddr) {
        // A gateway counts as bound when RoomManager finds a device with that address.
        Device gateway = RoomManager.getInstance(this).searchDevice(gateaddr);
        return (gateway != null);
    };

    /**
     * Acts only for a search with no dialog or with its dialog still up. An unbound gateway closes
     * the dialog and opens AddBoxActivity after 400 ms with its MAC, IP, port, type and version;
     * isAlreadIntentAddBoxPage limits this to once per refresh. A bound gateway is reported like a
     * failed search.
     */
    private void GetBoxSuccessed(final String gateaddr, String gateipaddr, int gateport, String deviceType, int deviceVersion) {
        GLog.d("sxx", "GetBoxSuccessed enter.");
        if (progressDialog == null || progressDialog.isShowing()) {

            if (!isBoxInBinddingList(gateaddr)) {
                GLog.d("GetBoxSuccessed", "isBoxInBinddingList(gateaddr) = false");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                GLog.v("LZP", "isAlreadIntentAddBoxPage:" + isAlreadIntentAddBoxPage);
                if (!isAlreadIntentAddBoxPage) {
                    isAlreadIntentAddBoxPage = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("gateaddr", gateaddr);// 网关MAC
                    bundle.putString("gateipaddr", gateipaddr);// 网关IP
                    bundle.putString("deviceType", deviceType);// 网关设备类型
                    bundle.putInt("deviceVersion", deviceVersion);
                    bundle.putInt("gateport", gateport);// 网关端口
                    final Intent mainIntent = new Intent(this, AddBoxActivity.class);
                    mainIntent.putExtras(bundle);
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            startActivity(mainIntent);
                        }
                    }, 400);
                }
            } else {
                GLog.d("sxx", "GetBoxSuccessed  noNewGateway");
                noNewGateway();
            }
        }
    }

    /**
     * Reset by RefreshGateOnlineStatus. It stops several gateway replies to one search from
     * opening several AddBoxActivity pages.
     */
    private boolean isAlreadIntentAddBoxPage = false;
    /**
     * Finishes this activity on a locale change or on the custom password-change broadcast added
     * in registerLanguageChange.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GLog.i(TAG, "ACTION_LOCALE_CHANGED");
            finish();
        }
    };

    private void registerLanguageChange() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction("com.ixdelor.user.passwordchange");
        registerReceiver(languageReceiver, filter);
    }

    @Override
    public void onSuccess(GatewayResponse response) {
        final String src_mac = response.getMac();
        final String gateipaddr = response.getIp();
        final int gateport = response.getPort();
        String deviceType = "GATEWAY";
        // The reply version picks the device type: 16 maps to GATEWAY_PLUG and 48 to
        // GATEWAY_INTEL_BOX, 32 is handled as a failed search, and anything else is GATEWAY. The
        // raw version is forwarded as well.
        switch (response.getVersion()) {
            case 16:
                deviceType = "GATEWAY_PLUG";

                break;
            case 48:
                deviceType = "GATEWAY_INTEL_BOX";
                break;
            case 32:
                onFail(null);
                return;
            default:
                deviceType = "GATEWAY";
                break;
        }
        GetBoxSuccessed(src_mac, gateipaddr, gateport, deviceType, response.getVersion());
    }

    @Override
    public void onFail(GatewayResponse response) {
        noNewGateway();
    }

    @Override
    public void onDownloadProgress(String url, float progress) {

    }

    @Override
    public void onDownloadComplete(String url, String appPath) {
        // 弹框提示下载完毕，点击安装
        if (!hasShowUpdate) {
            hasShowUpdate = true;
            GLog.i(TAG, "onDownloadComplete");
            // Raises isapp.newVersion and saves the reported path under updatePath before the
            // dialog shows.
            isapp.newVersion = true;
            spf.edit().putString("updatePath", appPath).commit();
            showUpdateDialog();
        }
    }

    private void getNewVersion() {
        // 如果在在wifi则下载最新版本
        if (mNetworkManager.getNetworkType() == GConstant.NetworkType.WifiConnected) {
            try {
                int ver = spf.getInt("verCode", 0);
                PackageManager manager = getApplication().getPackageManager();
                PackageInfo info = manager.getPackageInfo(getApplication().getPackageName(), 0);
                GLog.i("ver:" + ver + "   versionCode:" + info.versionCode);
                if (ver > info.versionCode) {
                    // 新版本版本更加大，下载新版本
                    File cache = getExternalCacheDir();
                    if (cache != null) {
                        mAppPath = cache.getAbsolutePath() + File.separator + getString(R.string.app_name) + "-" + ver + ".apk";
                        String url = spf.getString("url", "");
                        GLog.i("   url:" + url);
                        mDownloadManager.download(url, mAppPath);
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onNetworkStateChange(GConstant.NetworkType state) {
        // Mobile data or no network stops the download for the stored url. Any other state retries
        // getNewVersion, which checks for Wi-Fi itself.
        if (state == GConstant.NetworkType.MobileConnected || state == GConstant.NetworkType.NoNetwork) {
            String url = spf.getString("url", "");
            mDownloadManager.stop(url);
        } else {
            getNewVersion();
        }
    }
}
