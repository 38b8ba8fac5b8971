/*
 * Runs a voice-control screen: the iFlytek SpeechRecognizer turns speech into text, and the final
 * text is added to a chat-style list and handed to VoiceManager. VoiceManager answers through the
 * VoiceResultListener callbacks in this class, which add reply items, speak through the
 * SpeechSynthesizer, push custom words into the recognizer lexicon, or open a save-scene dialog.
 * Up to six preset scene buttons can start PerformSceneActivity directly. The isVoiceBtn and
 * isAnimation flags and the itemList that backs the adapter are shared between the button handler,
 * the recognizer callbacks and the UI-thread runnables. init must finish before recognition
 * starts, because it creates voiceManager, mIat and mTts, and setParam needs both speech objects
 * to exist.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.voicecontrol.VoiceControl;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.VoiceArrayAdapter;
import com.evsabex.ismartandroid2.adapter.VoiceCmdData;
import com.evsabex.ismartandroid2.adapter.VoiceItemAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.interaction.AddRoomActionToSceneControl;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;
import com.evsabex.ismartandroid2.ui.widge.ListViewRebound;
import com.evsabex.ismartandroid2.voice.VoiceManager;
import com.evsabex.ismartandroid2.voice.VoiceResultListener;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.resource.Resource;
import com.iflytek.speech.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音控制
 *
 */
public class VoiceActivity extends BaseActivity implements OnClickListener,
		VoiceResultListener {

	// 场景脚本命令
	private static final String sceneRegexEN = ".*(save the current status of|Save the current status of)(.*)(to)(.*)(scene).*";
	/**
	 * Group 2 captures the subject and group 4 the scene name, between the fixed phrases; the
	 * English pattern above uses the same group layout, so for "save the current status of living
	 * room to reading scene" group 2 is " living room " and group 4 is " reading ".
	 */
	private static final String sceneRegexCN = ".*(把|将)(.*)(状态保存为|状态保存成)(.*)(场景).*";

	private static final String TAG = "VoiceActivity";

	/**
	 * One slot per preset scene button. initSceneView fills the slots in the order of mSceneList,
	 * and onClick maps button index i to slot i.
	 */
	private SceneView[] sceneViewList = new SceneView[6];

	private CustomButton btnVoice;

	private Toast mToast;
	private TextView roomNameView;

	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音合成对象
	private SpeechSynthesizer mTts;

	private Context mContext;
	private SharedPreferences mSharedPreferences;
	private ListViewRebound listview;
	private VoiceArrayAdapter adapter;
	/**
	 * True while the three-ring ripple is running; the delayed ring tasks and stopAnitiom both
	 * read it.
	 */
	private boolean isAnimation = false;
	/**
	 * Flips on every press of the voice button: true means listening was requested, and false
	 * means it was stopped or never started.
	 */
	private boolean isVoiceBtn = false;
	private List<Room> mRoomList;
	private List<Device> mDeviceList;
	private List<VoiceItemAdapter> itemList = new ArrayList<VoiceItemAdapter>();
	private List<SmartLockModel> passwordList = new ArrayList<SmartLockModel>();
	/**
	 * Collects the partial recognizer results of one utterance until the last one arrives, then is
	 * emptied.
	 */
	private StringBuffer voiceString = new StringBuffer("");
	private List<Scene> mSceneList;
	private ImageView imgLoading;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private VoiceControl mVoiceControl;
	private LinearLayout linScence, linText;
	private SharedPreferences spf;
	private Handler mHandler;
	private List<VoiceCmdData> voiceQueueSpeek = new ArrayList<VoiceCmdData>();// 语音识别队列（当语音TTS错误时返回）
	private int mLan = GConstant.LAN_EN;// 1代表英文，0代表中文
	private VoiceManager voiceManager;
	private String userName = "";
	private iSmartApplication isapp;

	/**
	 * 初始化语音识别监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {

			GLog.e("SpeechRecognizer init() code = " + code);
			// The voice button is made clickable here only when the recognizer reports success;
			// any other code only gets logged.
			if (code == ErrorCode.SUCCESS) {
				btnVoice.setClickable(true);
			}
		}
	};
	/**
	 * 初始化语音合成监听器。
	 */
	private InitListener mTtsInitListener = new InitListener() {

		@Override
		public void onInit(int code) {

			// Only logs the code; nothing is gated on the synthesizer's init result.
			GLog.e("SpeechRecognizer init() code = " + code);
		}
	};

	private LexiconListener lexiconListener = new LexiconListener() {

		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {

			// A lexicon upload that succeeds is silent; only a failure is logged.
			if (error != null) {
				GLog.e("LexiconListener===>fail");
			}
		}
	};

	/**
	 * 语音识别监听器
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {

		}

		@Override
		public void onError(SpeechError error) {

			// On a recognizer error, shows its description, stops the ripple (which resets
			// isVoiceBtn if the ripple was running) and hides the spinner so the button works
			// again.
			showTip(error.getPlainDescription(true));
			stopAnitiom();
			imageLoadStop();
		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each callback appends its piece to voiceString; the whole utterance is only used
			// once isLast is true.
			String text = JsonParser.parseIatResult(results.getResultString());
			GLog.i("--------onResult()------text:" + text);
			voiceString.append(text);
			// On the last piece, the ripple gives way to the spinner, which also disables the
			// button until a result callback calls imageLoadStop.
			if (isLast) {
				stopAnitiom();
				imageLoading();
				setListViewScrollTop();
				// The user's text is shown on the right side (isLeft false, isOk true) with
				// full-width commas removed, but voiceManager gets the unmodified text.
				VoiceItemAdapter item = new VoiceItemAdapter(voiceString
						.toString().replace("，", ""), false, true);
				itemList.add(item);
				adapter.notifyDataSetChanged();
				voiceManager.voiceMsg(voiceString.toString());
				// Resetting the buffer keeps the next utterance from being appended to this one.
				voiceString.setLength(0);
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2,
				Bundle obj) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_control_activity);
		// Lets the screen appear above the lock screen and switch the display on.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		mHandler = new Handler();
		// init can call finish() when no room exists; the isFinishing check below depends on that.
		init();
		Intent intent = getIntent();
		boolean showSceneButton = intent.getBooleanExtra("showSceneButton", false);
		// Without scene buttons, listening starts on its own after 200 ms, unless init has already
		// finished the screen. voiceOnClick also hides the scene row when it is visible.
		if (!showSceneButton && !isFinishing()) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					voiceOnClick(btnVoice); // 未显示场景按钮时自动开始语音识别
				}
			}, 200);
		}
		// mContext is only set here, after init; showTipDialog does nothing while it is null.
		initSenceAction();
		SharedPreferences sp = getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
		// Stored trimmed in the field; onResume and uploadVoiceRecognizeResult read the same key
		// into their own locals.
		userName = sp.getString("login_name", "").trim();
	}

	private void initSenceAction() {

		mContext = this;
		isapp = (iSmartApplication)getApplication();
	}

	/**
	 * 用来标识当前语音识别是否已经启动
	 * 
	 */
	@Override
	protected void onStop() {

		super.onStop();
		// commit writes synchronously, so the flag is already false when onStop returns; onResume
		// sets it back to true.
		mSharedPreferences.edit().putBoolean("isVoiceControlActive", false)
				.commit();
	}

	@Override
	public void onClick(View v) {
		GLog.v("LZP", "onClick");
		// Each scene button sends the Scene from its matching slot with startNow true; back
		// finishes the screen and the voice button toggles listening.
		Intent intent = new Intent(this, PerformSceneActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.scene_one:
			bundle.putSerializable("scene", sceneViewList[0].scene);
			bundle.putBoolean("startNow", true);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.scene_two:
			bundle.putSerializable("scene", sceneViewList[1].scene);
			bundle.putBoolean("startNow", true);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.scene_three:
			bundle.putSerializable("scene", sceneViewList[2].scene);
			bundle.putBoolean("startNow", true);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.scene_four:
			bundle.putSerializable("scene", sceneViewList[3].scene);
			bundle.putBoolean("startNow", true);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.scene_five:
			bundle.putSerializable("scene", sceneViewList[4].scene);
			bundle.putBoolean("startNow", true);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.scene_six:
			bundle.putSerializable("scene", sceneViewList[5].scene);
			bundle.putBoolean("startNow", true);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_voice:
			voiceOnClick(v);
			break;

		default:
			break;
		}
	}

	/**
	 * 用来标识当前语音识别是否已经启动
	 * 
	 */
	@Override
	protected void onResume() {

		super.onResume();
		// This local shadows the userName field and is read from the CONFIG preferences that init
		// loaded.
		String userName = mSharedPreferences.getString("login_name", "");
		String userPwd = mSharedPreferences.getString("login_password", "");
		// Missing credentials open LoginActivity with request code 1. Because onResume runs again
		// after the login screen returns, the check repeats each time the screen comes back.
		if (userName == null || userPwd == null || "".equals(userName)
				|| "".equals(userPwd)) {
			GLog.d("sxx", "checklogin null");
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("hideForgetPassword", true);
			// The result comes back in onActivityResult, and a cancelled login closes this screen
			// there.
			startActivityForResult(intent, 1);
		}
		// Set on every resume, including the one just before the login redirect.
		mSharedPreferences.edit().putBoolean("isVoiceControlActive", true)
				.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only the resultCode is checked, so any cancelled result ends this screen whatever the
		// requestCode; in this class only the login screen is started for a result.
		switch (resultCode) {
		case RESULT_CANCELED:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// 退出时释放连接
		if (null != mIat) {
			// Both objects may still be null when init finished early for lack of a room, which is
			// why they are null-checked.
			mIat.cancel();
			mIat.destroy();
		}
		if (null != mTts) {
			mTts.stopSpeaking();
			// 退出时释放连接
			mTts.destroy();
		}
		mContext = null;
	}

	/**
	 * Toggles listening. The first press starts the recognizer and the ripple rings; the next
	 * press stops recording and shows the spinner while the final result is awaited.
	 */
	private void voiceOnClick(View v) {

		// The scene row is hidden with an animation the first time listening is toggled, including
		// the automatic start in onCreate.
		if (linScence.getVisibility() == View.VISIBLE) {
			Animation ainm = AnimationUtils.loadAnimation(this,
					R.anim.voice_scene_button_hide);
			linScence.setVisibility(View.GONE);
			linScence.startAnimation(ainm);
		}
		isVoiceBtn = !isVoiceBtn;
		if (isVoiceBtn) {
			// Keeps the SDK's UI language in line with the current device locale before each
			// session.
			if (!Resource.getLanguage().equals(
					getResources().getConfiguration().locale)) {
				Resource.setUILanguage(getResources().getConfiguration().locale);
			}
			int ret = mIat.startListening(recognizerListener);
			if (ret != ErrorCode.SUCCESS) {
				showTip(getString(R.string.ifly_init_fail));
				// Flips the flag back to false when startListening fails, so the next press tries
				// to start again instead of stopping.
				isVoiceBtn = isVoiceBtn ? false : true;
			} else {
				startImageScaleAnimation();
			}
			// Any reply still being spoken is cut off once listening starts.
			if (mTts.isSpeaking()) {
				mTts.stopSpeaking();
			}
		} else {
			stopImageScaleAnimation();
			mIat.stopListening();
			// The spinner disables the voice button until a result callback calls imageLoadStop.
			imageLoading();
		}
	}

	private void initSceneView() {

		for (int i = 0; i < sceneViewList.length; i++) {
			sceneViewList[i] = new SceneView();
		}
		sceneViewList[0].parentView = (LinearLayout) findViewById(R.id.scene_view_one);
		sceneViewList[0].text = (TextView) findViewById(R.id.scene_one_text);
		sceneViewList[0].image = (Button) findViewById(R.id.scene_one);
		sceneViewList[0].image.setOnClickListener(this);

		sceneViewList[1].parentView = (LinearLayout) findViewById(R.id.scene_view_two);
		sceneViewList[1].text = (TextView) findViewById(R.id.scene_two_text);
		sceneViewList[1].image = (Button) findViewById(R.id.scene_two);
		sceneViewList[1].image.setOnClickListener(this);

		sceneViewList[2].parentView = (LinearLayout) findViewById(R.id.scene_view_three);
		sceneViewList[2].text = (TextView) findViewById(R.id.scene_three_text);
		sceneViewList[2].image = (Button) findViewById(R.id.scene_three);
		sceneViewList[2].image.setOnClickListener(this);

		sceneViewList[3].parentView = (LinearLayout) findViewById(R.id.scene_view_four);
		sceneViewList[3].text = (TextView) findViewById(R.id.scene_four_text);
		sceneViewList[3].image = (Button) findViewById(R.id.scene_four);
		sceneViewList[3].image.setOnClickListener(this);

		sceneViewList[4].parentView = (LinearLayout) findViewById(R.id.scene_view_five);
		sceneViewList[4].text = (TextView) findViewById(R.id.scene_five_text);
		sceneViewList[4].image = (Button) findViewById(R.id.scene_five);
		sceneViewList[4].image.setOnClickListener(this);

		sceneViewList[5].parentView = (LinearLayout) findViewById(R.id.scene_view_six);
		sceneViewList[5].text = (TextView) findViewById(R.id.scene_six_text);
		sceneViewList[5].image = (Button) findViewById(R.id.scene_six);
		sceneViewList[5].image.setOnClickListener(this);
		// Only the six known preset names are placed, each in the first free slot; other names are
		// skipped, and presets beyond the sixth find no free slot and are dropped.
		for (Scene model : mSceneList) {

			if (model.getName().equals("ixdelor_home")) {

				for (int i = 0; i < sceneViewList.length; i++) {
					if (!sceneViewList[i].isSet) {
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.ixdelor_home);
						sceneViewList[i].image
								.setBackgroundResource(R.drawable.scene_home_selector);
						sceneViewList[i].title = model.getName();
						sceneViewList[i].scene = model;
						break;
					}
				}
			} else if (model.getName().equals("ixdelor_out")) {
				for (int i = 0; i < sceneViewList.length; i++) {
					if (!sceneViewList[i].isSet) {
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.ixdelor_out);
						sceneViewList[i].image
								.setBackgroundResource(R.drawable.scene_out_selector);
						sceneViewList[i].title = model.getName();
						sceneViewList[i].scene = model;
						break;
					}
				}
			} else if (model.getName().equals("ixdelor_sleep")) {
				for (int i = 0; i < sceneViewList.length; i++) {
					if (!sceneViewList[i].isSet) {
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.ixdelor_sleep);
						sceneViewList[i].image
								.setBackgroundResource(R.drawable.scene_sleep_selector);
						sceneViewList[i].title = model.getName();
						sceneViewList[i].scene = model;
						break;
					}
				}
			} else if (model.getName().equals("ixdelor_eat")) {
				for (int i = 0; i < sceneViewList.length; i++) {
					if (!sceneViewList[i].isSet) {
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.ixdelor_eat);
						sceneViewList[i].image
								.setBackgroundResource(R.drawable.scene_eat_selector);
						sceneViewList[i].title = model.getName();
						sceneViewList[i].scene = model;

						break;
					}
				}
			} else if (model.getName().equals("ixdelor_movie")) {
				for (int i = 0; i < sceneViewList.length; i++) {
					if (!sceneViewList[i].isSet) {
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.ixdelor_movie);
						sceneViewList[i].image
								.setBackgroundResource(R.drawable.scene_movie_selector);
						sceneViewList[i].title = model.getName();
						sceneViewList[i].scene = model;
						break;
					}
				}
			} else if (model.getName().equals("ixdelor_read")) {
				for (int i = 0; i < sceneViewList.length; i++) {
					if (!sceneViewList[i].isSet) {
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.ixdelor_read);
						sceneViewList[i].image
								.setBackgroundResource(R.drawable.scene_read_selector);
						sceneViewList[i].title = model.getName();
						sceneViewList[i].scene = model;
						break;
					}
				}

			}

		}
		// With showSceneButton, the scene row is shown when at least one slot was filled;
		// otherwise the text row is shown.
		if (getIntent().getBooleanExtra("showSceneButton", false)) {
			boolean isExistScen = false;
			for (int i = 0; i < sceneViewList.length; i++) {
				if (sceneViewList[i].isSet) {
					isExistScen = true;
					break;
				}
			}
			if (isExistScen) {
				linScence.setVisibility(View.VISIBLE);
				linText.setVisibility(View.GONE);
			} else {
				linScence.setVisibility(View.GONE);
				linText.setVisibility(View.VISIBLE);
			}
		}

	}

	private void init() {

		// The scene list and both rows must be ready before initSceneView runs at the step below.
		mSceneList = SceneManager.getInstance(this).getScenes();
		linScence = (LinearLayout) findViewById(R.id.lin_scence);
		spf = getSharedPreferences("com.iflytek.setting",
				Activity.MODE_PRIVATE);
		mSharedPreferences = getSharedPreferences("CONFIG",
				Activity.MODE_PRIVATE);
		linText = (LinearLayout) findViewById(R.id.lin_text);
		initSceneView();
		imgLoading = (ImageView) findViewById(R.id.img_circle_loading);
		img1 = (ImageView) findViewById(R.id.img_circle1);
		img2 = (ImageView) findViewById(R.id.img_circle2);
		img3 = (ImageView) findViewById(R.id.img_circle3);

		btnVoice = (CustomButton) findViewById(R.id.btn_voice);
		listview = (ListViewRebound) findViewById(R.id.listview);
		adapter = new VoiceArrayAdapter(getApplicationContext(),
				R.layout.voice_item_left, R.layout.voice_item_right, itemList);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		roomNameView = (TextView) findViewById(R.id.btn_room_name);
		iSmartApplication isapp = (iSmartApplication) getApplication();
	    Room currentRoom = isapp.getCurrentRoom();
		// With no current room in the application, the first stored room is shown. The fallback is
		// only kept in this local and is not written back to the application.
		if ( currentRoom== null) {
			List<Room> roomList = RoomManager.getInstance(VoiceActivity.this)
					.getRooms();

			if (roomList.size() > 0) {
				roomNameView.setText(replaceString(roomList.get(0).getName()));
				currentRoom = roomList.get(0);
			}
			// With no rooms at all, the screen toasts and closes before the voice setup, so
			// voiceManager, mIat and mTts stay null.
			if (currentRoom == null) {
				SystemUtil.toast(VoiceActivity.this,
						getString(R.string.no_room_selected),
						Toast.LENGTH_SHORT);
				finish();
				return;
			}
		} else {
			roomNameView.setText(replaceString(((iSmartApplication) getApplication())
					.getCurrentRoom().getName()));
		}
		
		listview.setAdapter(adapter);
		btnVoice.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		voiceManager = new VoiceManager(this);
		voiceManager.setVoiceResultListener(this);
		// voiceManager must be created first, because setIflyTek calls getDataAndUploadWords on
		// it.
		setIflyTek();
		// The lock list arrives asynchronously and replaces passwordList whenever the callback
		// runs.
		DeviceManager.getInstance().getSmartLockInfoList(
				new DataModifyHandler<List<SmartLockModel>>() {

					@Override
					public void onResult(List<SmartLockModel> lockList, Exception e) {

						passwordList = lockList;
					}
				});
	}

	private String replaceString(String name) {
		// Names starting with "ixdelor_" are resource keys and are shown as their localized string;
		// other names are shown as given.
		if (name.startsWith("ixdelor_")) {
			return SystemUtil.getStringByName(this, name);
		}
		return name;
	}

	private void setIflyTek() {
		// 初始化识别无UI识别对象
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		// setParam reads both mIat and mTts, so both are created before it is called.
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
		// 设置语音识别参数
		setParam();
		// Runs after setParam so the recognizer already has its parameters when words are sent.
		voiceManager.getDataAndUploadWords();
	}

	/**
	 * 
	 * 设置过渡动画
	 */
	private void setListViewScrollTop() {
		// Measures every item with unspecified size specs (0, 0), sums their heights and stores
		// the total as the new last max Y.
		int oldH = listview.getLastMaxY();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();
		}
		listview.setLastMaxY(totalHeight);
		// The scroll distance is the growth since the last call: a previous total of 600 and a new
		// one of 720 give snapBy(120, -100).
		int top = totalHeight - oldH;
		listview.snapBy(top, -100);// top表示slide移动的距离
	}

	/**
	 * 语音识别上拉
	 */
	private void setListViewScrollMaxY() {
		// Sums the heights of all items except the last, then adds one divider height: items of
		// 100, 120 and 90 with a divider of 2 give 222.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		totalHeight += listview.getDividerHeight();
		listview.setMaxY(totalHeight);
	}

	/**
	 * 参数设置
	 */
	@SuppressLint("SdCardPath")
	public void setParam() {
		// The accent preference only applies on the Chinese branch; the English branch ignores it.
		String lag = spf.getString("iat_language_preference", "mandarin");
		// The device locale's country picks both languages: "CN" selects Mandarin recognition and
		// a Chinese voice, and anything else selects US English and an English voice.
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			mLan = GConstant.LAN_CN;
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			mIat.setParameter(SpeechConstant.ACCENT, lag);
			mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
		} else {
			mLan = GConstant.LAN_EN;
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
			mTts.setParameter(SpeechConstant.VOICE_NAME, "Catherine");
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS,
				spf.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS,
				spf.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT,
				spf.getString("iat_punc_preference", "1"));

		// 设置音频保存路径
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				"/sdcard/iSmartAndroid/wavaudio.pcm");

		// All synthesizer values are read from preferences as strings, with 50 as the default for
		// speed, pitch and volume.
		mTts.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
		mTts.setParameter(SpeechConstant.SPEED,
				spf.getString("speed_preference", "50"));// 设置合成音的语速
		mTts.setParameter(SpeechConstant.PITCH,
				spf.getString("pitch_preference", "50"));// 设置合成音的音调
		mTts.setParameter(SpeechConstant.VOLUME,
				spf.getString("volume_preference", "50"));// 设置合成音的音量
		mTts.setParameter(SpeechConstant.STREAM_TYPE,
				spf.getString("stream_preference", "3"));// 设置播放合成音频的音频流类型
		GLog.i("----------setParam():");
	}

	/**
	 * Posted to the UI thread because it is called from recognizer callbacks.
	 */
	private void stopAnitiom() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (linText.getVisibility() != View.GONE) {
					linText.setVisibility(View.GONE);
				}
				// When the ripple is still running, listening ended on its own; flipping
				// isVoiceBtn back means the next press starts a new session instead of stopping
				// one.
				if (isAnimation) {
					isVoiceBtn = !isVoiceBtn;
					stopImageScaleAnimation();
				}
			}
		});
	}

	/**
	 * Reuses the single Toast made in init, so a new message replaces the shown one instead of
	 * queueing behind it.
	 */
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mToast.setText(str);
				mToast.show();
			}
		});

	}

	/**
	 * 开关开启时显示转圈
	 */
	private void imageLoading() {
		// The visibility check stops a second call from restarting the rotation; the button stays
		// disabled until imageLoadStop.
		if (imgLoading.getVisibility() != View.VISIBLE) {
			btnVoice.setClickable(false);
			imgLoading.setVisibility(View.VISIBLE);
			imgLoading.startAnimation(getRotateAnimation());
		}

	}

	/**
	 * 停止转圈
	 */
	private void imageLoadStop() {
		// The only place that re-enables the voice button apart from a successful recognizer init.
		btnVoice.setClickable(true);
		imgLoading.clearAnimation();
		imgLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * 开关关闭动画
	 */
	private void stopImageScaleAnimation() {

		isAnimation = false;
		img1.clearAnimation();
		img2.clearAnimation();
		img3.clearAnimation();
		img1.setVisibility(View.INVISIBLE);
		img2.setVisibility(View.INVISIBLE);
		img3.setVisibility(View.INVISIBLE);
	}

	/**
	 * 启动图片缩放动画
	 */
	private void startImageScaleAnimation() {

		// Clears the spinner first, so the ripple and the spinner never show at the same time.
		isAnimation = true;
		imgLoading.clearAnimation();
		imgLoading.setVisibility(View.INVISIBLE);
		img1.setAnimation(getAnimationSet());
		img1.setVisibility(View.VISIBLE);
		// The rings start at 0, 800 and 1600 ms, a third of the 2400 ms cycle apart, so they stay
		// evenly spaced. A ring whose task fires after the ripple has stopped stays hidden because
		// of the isAnimation check.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (isAnimation) {
					img2.setAnimation(getAnimationSet());
					img2.setVisibility(View.VISIBLE);
				}
			}
		}, 800);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (isAnimation) {
					img3.setAnimation(getAnimationSet());
					img3.setVisibility(View.VISIBLE);
				}
			}
		}, 1600);
	}

	/**
	 * Each ring grows and fades at the same time, because both animations share the 2400 ms
	 * duration.
	 */
	private AnimationSet getAnimationSet() {

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(getAlphaAnimation());
		animationSet.addAnimation(getScaleAnimation());
		return animationSet;
	}

	private Animation getRotateAnimation() {

		// One full turn every 1000 ms around the centre, repeating forever.
		Animation animation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}

	private Animation getScaleAnimation() {

		// Scales from 1x to 4x around the view's centre.
		Animation animation = new ScaleAnimation(1.0f, 4.0f, 1.0f, 4.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(2400);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}

	private Animation getAlphaAnimation() {

		// Fades from fully opaque to 0.1 alpha, then jumps back to opaque on each restart.
		Animation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		alphaAnimation.setDuration(2400);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		return alphaAnimation;
	}

	/**
	 * 语音无法识别情况(语音识别问题)
	 * 
	 * @param txt
	 */
	private void understanderErr(String txt) {
		// Marks the text as a left-side reply with isOk false, then shows and speaks it through
		// addSpeekList.
		VoiceCmdData cmdData = new VoiceCmdData(txt);
		cmdData.setIsLeft(true);
		cmdData.setIsOk(false);
		addSpeekList(cmdData);
	}

	@Override
	public void showToast(int id) {
		SystemUtil.toast(this, id, Toast.LENGTH_SHORT);
	}

	/**
	 * 上传语音识别
	 * @param voiceStr
	 */
	private void uploadVoiceRecognizeResult(String voiceStr){
		SharedPreferences sp = getSharedPreferences("CONFIG",
				Activity.MODE_PRIVATE);
		String userName = sp.getString("login_name", "");
		// A brand of "google" gives the device type "andr_google"; success and failure of the
		// upload are only logged.
		String deviceType = "andr_"+Build.BRAND;
		RemoteDeviceControlService.getinstance().uploadVoiceRecognizeResult(voiceStr, userName, deviceType,
				new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				GLog.v(TAG,"onSuccess:"+content);
			}
			@Override
			public void onFailure(Throwable error,
					String content) {
				GLog.v(TAG,"onFailure:"+content);
			}
		});
		GLog.i("-------uploadVoiceRecognizeResult-----voiceStr:"+voiceStr);
	}
	/**
	 * 增加数据队列
	 * 
	 * @param cmdData
	 */
	private void addSpeekList(VoiceCmdData cmdData) {

		// The item is added to the list before speaking, so it shows even when synthesis fails to
		// start.
		VoiceItemAdapter item = new VoiceItemAdapter(cmdData.getResult(),
				cmdData.getIsLeft(), cmdData.getIsOk());
		itemList.add(item);
		int code = mTts.startSpeaking(cmdData.getResult(), null);
		// On a failed start, the tip shows the message with the numeric error code appended, then
		// one item is added per queued entry and the queue is cleared.
		if (code != ErrorCode.SUCCESS) {
			showTip(getString(R.string.voice_error) + code);
			for (VoiceCmdData data : voiceQueueSpeek) {
				VoiceItemAdapter itemTemp = new VoiceItemAdapter(
						cmdData.getResult(), cmdData.getIsLeft(),
						cmdData.getIsOk());
				itemList.add(itemTemp);
			}
			voiceQueueSpeek.clear();
		}
		adapter.notifyDataSetChanged();
		setListViewScrollMaxY();
	}

	@Override
	public void matchResult(String result) {
		
	}

	@Override
	public void excuteDeviceResult(String txt) {
		GLog.i("----txt="+txt);
		// Device replies are left-side items with isOk false, and are added on the UI thread
		// because this callback can come from elsewhere.
		final VoiceItemAdapter itemTemp = new VoiceItemAdapter(txt, true, false);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				itemList.add(itemTemp);
				adapter.notifyDataSetChanged();
				setListViewScrollMaxY();
				// The spinner is kept while voiceManager still reports running, so it stays until
				// the last reply of a command.
				if (!voiceManager.isRunning()) {
					imageLoadStop();
				}
				
			}
		});
		
	}

	@Override
	public void postExcuteResult(String[] result) {
		// A null result means the command was not understood. Any non-null result first speaks the
		// OK string, and the array must hold at least one element.
		if (result != null) {
			mTts.startSpeaking(
					getResources().getString(R.string.voice_OK), null);
			// For scene and music results the spinner stops here and an OK item is added, which
			// speaks through addSpeekList again; other result types leave the spinner to
			// excuteDeviceResult.
			if(result[0].equalsIgnoreCase("voiceSceneAction")
					|| result[0].equalsIgnoreCase("voiceMusic")
					){
				imageLoadStop();
				understanderErr(getResources().getString(R.string.voice_OK));
			}
		} else {
			understanderErr(getResources().getString(
					R.string.dont_understand));
			imageLoadStop();
		}
	}
	@Override
	public void uploadWord(String result) {
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
		mIat.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
		// Sends the text as the "userword" lexicon using the cloud engine and UTF-8;
		// lexiconListener only logs failures.
		mIat.updateLexicon("userword", result.toString(),lexiconListener);
	}
	@Override
	public void showTipDialog(final String roomName,
			final String sceneName, final List<Room> roomList,
			final boolean isExistScene) {
		// mContext is non-null only between initSenceAction and onDestroy, so no dialog is built
		// outside that window.
		if (mContext != null) {		
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					final AddRoomActionToSceneControl sceneControl;
					final Dialog dialog = new Dialog(mContext,
							R.style.dialog_transparent);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View view = inflater.inflate(R.layout.sence_dialog, null);
					dialog.setContentView(view);
					TextView tipTv = (TextView) view.findViewById(R.id.tip_text);
					LinearLayout etLayout = (LinearLayout)view.findViewById(R.id.ll_sence);
					final EditText mSenceName  = (EditText)view.findViewById(R.id.wifi_name_edit);
					Button btnSave = (Button) view.findViewById(R.id.btn_sure);
					Button btnNext = (Button) view.findViewById(R.id.btn_next);
					Button btnCancle = (Button) view.findViewById(R.id.btn_cancel);
					String tip = getString(R.string.is_Save_Sence_message)
							.replace("**", roomName)
							.replace("##", sceneName);
					// For a new scene the create message fills "**" with the scene and "##" with
					// the room, the reverse of the save message. The Next button is hidden, and
					// the edit box is prefilled with the spoken name.
					if(!isExistScene){
						tip = getString(R.string.is_Create_Sence_message).
								replace("**", sceneName).replace("##", roomName);
						btnSave.setText(R.string.save);
						btnNext.setVisibility(View.GONE);
						etLayout.setVisibility(View.VISIBLE);
						mSenceName.setText(sceneName);
					}
					tipTv.setText(tip);
					sceneControl = new AddRoomActionToSceneControl(
							VoiceActivity.this);
					dialog.show();
					dialog.getWindow().setGravity(Gravity.CENTER);
					btnSave.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// An existing scene keeps its spoken name and a new one uses the
							// edited text. The scene list is then reloaded so later lookups see
							// the saved scene.
							sceneControl.saveAction(roomList, isExistScene ? sceneName : mSenceName.getText().toString(),false);
							VoiceActivity.this.mSceneList.clear();
							VoiceActivity.this.mSceneList = SceneManager.getInstance(VoiceActivity.this).getScenes();
							dialog.dismiss();
							
						}
					});
					btnNext.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Same save with the flag set to true and the spoken scene name; the
							// scene list is not reloaded here.
							sceneControl.saveAction(roomList, sceneName,true);
							dialog.dismiss();
						}
					});
					btnCancle.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
		}

	}

	/**
	 * Holds the views of one scene-button slot and the Scene bound to it; isSet marks the slot as
	 * taken, so initSceneView fills each slot at most once.
	 */
	private class SceneView {

		public LinearLayout parentView;
		public TextView text;
		public Button image;
		public String title;
		public Scene scene;
		public boolean isSet = false;
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish of this screen, including those from init and onActivityResult, uses the
		// voice exit animation and no enter animation.
		overridePendingTransition(0, R.anim.voice_activity_exit_anim);
	}
}
