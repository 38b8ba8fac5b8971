/*
 * Shows one camera's live video full screen with controls for pan direction, recording, image
 * flip, two-way audio, screenshots and spoken commands. Frames arrive through callBackVideoBitmap,
 * are held in the shared bitmap field, and a single-thread executor posts PLAY_VIDEO_MODEL so
 * mHandle draws the newest frame and clears the field. Button clicks flip boolean flags that
 * mirror each toggle's state on the shared AbstractCamera, and onPause reads those flags to stop
 * audio. The voice button feeds a speech recognizer whose final text goes to VoiceManager, and
 * answers come back through the VoiceResultListener methods and are spoken by a synthesizer.
 * onCreate must run first, since onResume and its view setup use the camera, preferences and
 * speech objects it creates.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.voicecontrol.VoiceControl;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.VoiceCmdData;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.interaction.AddRoomActionToSceneControl;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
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
import com.tutk.IOTC.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself as the camera's callback in onCreate and as VoiceManager's result listener in
 * initVoice, so camera events and voice results both land on this instance.
 */
public class CameraFullScreenFragment extends Fragment implements OnClickListener, OnTouchListener,
		CameraCallBackInterface,VoiceResultListener {
	/**
	 * Filled in InitCameraVideo in the order up, down, left, right, the same order as the
	 * UP..RIGHT codes, though clicks are dispatched by view id, not by index.
	 */
	Button[] controls = new Button[4];
	/**
	 * Slots 0 to 7 are indexed by TAKE_PICTURE..VOICE, and InitCameraVideo must fill all eight
	 * before its listener loop, or that loop throws on a null slot.
	 */
	Button[] cameraSetting = new Button[8];
	private RelativeLayout roomCameraSettingViews;
	private AbstractCamera camera;

	private static final int TAKE_PICTURE = 0;
	private static final int RECORING = 1;
	private static final int FULL_SCREEN = 2;
	private static final int SPEAKING = 3;
	private static final int LISTENING = 4;
	private static final int VIDEO_FLIP_UP_AND_DOWN = 5;
	private static final int VIDEO_FLIP_LEFT_AND_RIGHT = 6;
	private static final int VOICE = 7;
	/**
	 * Direction codes sent to the camera by setControDirection.
	 */
	private static final int UP = 0;
	private static final int DOWN = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	private SurfaceView playSurface = null;
	private SurfaceHolder playHolder = null;
	private surfaceCallback videoCallback = new surfaceCallback();

	// 音频流类型 STREAM_MUSIC 音乐回放即媒体音量
	private int streamType = AudioManager.STREAM_MUSIC;

	/**
	 * Message codes handled by mHandle; DISCONNECTED is 255.
	 */
	private static final int PLAY_VIDEO_MODEL = 254;
	private static final int DISCONNECTED = 0X000000FF; // 255
	private static final int SCREENSHOT = 16;// 截图
	private static final int SCREENSHOT_AGAIN = 17;// 截图
	private static final int SCREEN_ENABLE = 18;

	/**
	 * Each fragment starts with every toggle off, matching the buttons' initial state.
	 */
	private boolean RECORING_FLAG = false;
	private boolean UP_DOWN_FLAG = false;
	private boolean LEFT_RIGHT_FLAG = false;
	private boolean SPEAKING_FLAG = false;
	private boolean VOICE_FLAG = false;
	private boolean LISTENING_FLAG = false;
	/**
	 * Camera id taken from the "DID" argument; it starts the video stream and names the screenshot
	 * folder.
	 */
	private String strDID = null;

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the fragment, so
	 * messages sent from the camera, executor and screenshot threads are handled on that thread.
	 */
	Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// A null field means the frame was already shown by an earlier message, because
			// several frames can queue messages while only the newest is kept; a recycled one
			// means onDestroyView released it.
			case PLAY_VIDEO_MODEL:
				if (bitmap == null || bitmap.isRecycled()) {
					return;
				}
				if(vidoeView.getDrawingCache()!=null){
					vidoeView.getDrawingCache().recycle();
				}	
				vidoeView.setImageBitmap(bitmap);
				// Clearing the field after display lets later queued messages for the same frame
				// return early instead of redrawing it.
				bitmap = null;
				
				break;

			case SCREENSHOT:
				// Re-enables the screenshot button that onClick disabled, only after a frame was
				// written.
				cameraSetting[0].setEnabled(true);
				Toast.makeText(getActivity(), R.string.take_a_screenshot,
						Toast.LENGTH_SHORT).show();
				break;
			case SCREENSHOT_AGAIN:
				if (getView() != null) { // no frame comes once the page's view is gone
					takePictureFromVideoBitmap();
				}
				break;
			case DISCONNECTED:
				// Sent by callBackConnectionInfo for the listed connection states; closing the
				// host activity ends this page.
				if (getActivity() != null) {
					getActivity().finish();
				}
				break;
			}
		}
	};
	
	
	private VoiceManager voiceManager;
	
	private List<VoiceCmdData> voiceQueueSpeek = new ArrayList<VoiceCmdData>();
	private int mLan = GConstant.LAN_EN;
	private String userName = ""; 
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音合成对象
	private SpeechSynthesizer mTts;
	private SharedPreferences mSharedPreferences;
	// 存储听写结果
	private StringBuffer voiceString = new StringBuffer("");
	/**
	 * Set by the matchResult callback and put in front of the status toast in postExcuteResult.
	 */
	private String matchResult;
	private VoiceControl mVoiceControl;
	/**
	 * Flipped on each voiceOnClick call and flipped back when listening fails to start.
	 */
	private boolean isVoiceBtn = false;


	private List<Scene> mSceneList;
	/**
	 * One worker thread, so frame posts reach the handler in the order the frames came in.
	 */
	private ExecutorService mSendService;
	private ScaleAnimation animationSmall;
	private ScaleAnimation animationLarge;
	private List<SmartLockModel> passwordList = new ArrayList<SmartLockModel>();
	  private SharedPreferences spf;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments that hold a "DID" string; with no arguments this throws.
		strDID = getArguments().getString("DID");
		camera = iSmartApplication.getApp().getCamera();
		// The camera object is shared app-wide, so this call points its callbacks at this page.
		camera.setCallBackInterface(this);
		
		// Starts the stream on channel 0 after 300 ms; onDestroyView removes pending callbacks, so
		// a view torn down within that window cancels the start.
		mHandle.postDelayed(new Runnable() {	
			@Override
			public void run() {
				camera.startCameraVideo(strDID, 0);
			}
		}, 300);
        mSendService=Executors.newSingleThreadExecutor();
		
		// Shrinks from full size to 80% about the center in 400 ms, and fillAfter keeps the
		// shrunken size; its listener hands over to animationLarge.
		animationSmall = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, 
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animationSmall.setFillAfter(true);
		animationSmall.setDuration(400);
		animationSmall.setAnimationListener(animationListenerSmall);
		
		animationLarge = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, 
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animationLarge.setFillAfter(true);
		animationLarge.setDuration(400);
		animationLarge.setAnimationListener(animationListenerLarge);
		// Needs an attached activity, since initVoice reads preferences and builds speech objects
		// from it.
		initVoice();
	}



	/**
	 * spf must be read before setIflyTek, because setParam takes every speech setting from it;
	 * mSharedPreferences holds the login fields and the voice-active flag.
	 */
	private void initVoice() {
		spf = getActivity().getSharedPreferences("com.iflytek.setting",
				Activity.MODE_PRIVATE);
		mSharedPreferences = getActivity().getSharedPreferences(
				"CONFIG", Activity.MODE_PRIVATE);
		
		voiceManager = new VoiceManager(getActivity());
		voiceManager.setVoiceResultListener(this);
		setIflyTek();
		
	}
	
	
	/**
	 * Each scale animation starts the other when it ends while the matching flag is set, so the
	 * button pulses 1.0→0.8→1.0 until its flag is cleared and clearAnimation is called.
	 */
	private AnimationListener animationListenerSmall = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			GLog.i("LZP", "animationSmall end");
			if (SPEAKING_FLAG) {
				cameraSetting[SPEAKING].startAnimation(animationLarge);
			}
			if (VOICE_FLAG) {
				cameraSetting[VOICE].startAnimation(animationLarge);
			}
		}
	};
	
	private AnimationListener animationListenerLarge = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {		
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			GLog.i("LZP", "animationLarge end");
			if (SPEAKING_FLAG) {
				cameraSetting[SPEAKING].startAnimation(animationSmall);
			}
			if (VOICE_FLAG) {
				cameraSetting[VOICE].startAnimation(animationSmall);
			}
		}
	};

    
	
	/**
	 * Both engines must exist before setParam, which sets parameters on each of them.
	 */
	private void setIflyTek() {
		// 初始化听写对象
		mIat = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);
		// 初始化语音合成对象
		mTts = SpeechSynthesizer.createSynthesizer(getActivity(), mTtsInitListener);
		// 设置参数
		setParam();
		voiceManager.getDataAndUploadWords();
	}
	
	
	/**
	 * Toggles voice input on each call: turning it on matches the speech SDK's UI language to the
	 * device locale and starts listening, and turning it off stops the pulse and the recognizer.
	 */
	private void voiceOnClick(View v) {
		isVoiceBtn = !isVoiceBtn;
		GLog.i("stefan", "isVoice" + isVoiceBtn);
		if (isVoiceBtn) {
			if (!Resource.getLanguage().equals(getResources().getConfiguration().locale)) {
				Resource.setUILanguage(getResources().getConfiguration().locale);
			}
			// 开始听写
			int ret = mIat.startListening(recognizerListener);
			if (ret != ErrorCode.SUCCESS) {
				showTip(getString(R.string.ifly_init_fail));
				// Inverts the flag; here it is true, so it goes back to false and the next call
				// tries to start again.
				isVoiceBtn = isVoiceBtn ?  false : true;
			} else {
				// The flag check keeps a second start from restarting the pulse.
				if (!VOICE_FLAG) {
					GLog.v("LZP","ACTION_DOWN");
					VOICE_FLAG = true;
					cameraSetting[VOICE].startAnimation(animationSmall);
					}
			}
			// Any speech being synthesized is stopped when listening begins.
			if (mTts.isSpeaking()) {
				mTts.stopSpeaking();
			}
		} else {
			VOICE_FLAG = false;
			cameraSetting[VOICE].clearAnimation();
			mIat.stopListening();
		}

	}
	
	/**
	 * Receives the outcome of updateLexicon in uploadWord; only a failure is logged.
	 */
	private LexiconListener lexiconListener = new LexiconListener() {
		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			if (error != null) {
				GLog.i("LexiconListener===>fail");
			}
		}
	};
	
	
	/**
	 * Recognizer callbacks: errors are shown as a toast and stop the pulse, and result pieces are
	 * gathered in voiceString.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			GLog.i("stefan","onBeginOfSpeech");
		}
		
		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
			stopAnitiom();
			GLog.i("stefan","onError");
		}
		
		@Override
		public void onEndOfSpeech() {
			GLog.i("stefan","onEndOfSpeech");
		}
		
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each piece is parsed from its JSON result and appended with no separator, so a
			// command split into two pieces becomes one string.
			String text = JsonParser.parseIatResult(results.getResultString());
			GLog.i("--------onResult()------text:"+text);
			voiceString.append(text);
			GLog.i("stefan","isLast："+isLast);
			// On the last piece the whole text goes to VoiceManager and the buffer is emptied, so
			// the next session starts from nothing.
			if (isLast) {
				cameraSetting[VOICE].clearAnimation();
				voiceManager.voiceMsg(voiceString.toString());
				voiceString.setLength(0);
			}
		}
		
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}
	};
	
    @Override
    public void matchResult(String result) {
        GLog.i("stefan:--matchResult--"+result);
        // Kept until postExcuteResult builds its toast.
        matchResult = result;
    }

    @Override
    public void excuteDeviceResult(String result) {
        GLog.i("stefan:--excuteDeviceResult--"+result);
    }

    @SuppressLint("ShowToast")
    @Override
    public void postExcuteResult(String[] result) {
        if (result!=null) {
            mTts.startSpeaking(getResources().getString(R.string.voice_OK), null);
            showToast(matchResult + " " + getResources().getString(R.string.voice_OK));
            if (result[0].equalsIgnoreCase("voiceSceneAction") || result[0].equalsIgnoreCase("voiceMusic")) {
                understanderErr(getResources().getString(R.string.voice_OK));
            }
        } else {
            showToast(matchResult + " " + getResources().getString(R.string.dont_understand));
            understanderErr(getResources().getString(R.string.dont_understand));
        }
    }

	@Override
	public void showToast(int id) {
		
	}

    @SuppressLint("ShowToast") 
    private void showToast(final String result) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {     	
        		Toast toast = Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        });
	}

	@Override
	public void uploadWord(final String result) {
		GLog.i("stefan:--uploadWord--" + result);
		// 设置参数
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
		mIat.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
		mIat.updateLexicon("userword", result.toString(), lexiconListener);
	}

	@Override
	public void showTipDialog(final String roomName, final String sceneName, final List<Room> roomList, final boolean isExistScene) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Dialog dialog = new Dialog(getActivity(), R.style.dialog_transparent);
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.sence_dialog, null);
					dialog.setContentView(view);
					TextView tipTv = (TextView) view.findViewById(R.id.tip_text);
					LinearLayout etLayout = (LinearLayout) view.findViewById(R.id.ll_sence);
					EditText mSenceName = (EditText) view.findViewById(R.id.wifi_name_edit);
					Button btnSave = (Button) view.findViewById(R.id.btn_sure);
					Button btnNext = (Button) view.findViewById(R.id.btn_next);
					Button btnCancle = (Button) view.findViewById(R.id.btn_cancel);
					// Template placeholders: for an existing scene "**" becomes the room and "##"
					// the scene; the create template below swaps them, "**" for the scene and "##"
					// for the room.
					String tip = getString(R.string.is_Save_Sence_message).replace("**", roomName).replace("##", sceneName);
					// A new scene gets an editable name field prefilled with sceneName, a Save
					// button and no Next button.
					if (!isExistScene) {
						tip = getString(R.string.is_Create_Sence_message).replace("**", sceneName).replace("##",roomName);
						btnSave.setText(R.string.save);
						btnNext.setVisibility(View.GONE);
						etLayout.setVisibility(View.VISIBLE);
						mSenceName.setText(sceneName);
					}
					tipTv.setText(tip);
					final AddRoomActionToSceneControl sceneControl = new AddRoomActionToSceneControl(getActivity());
					dialog.show();
					dialog.getWindow().setGravity(Gravity.CENTER);
					btnSave.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							// An existing scene keeps its name, while a new one uses the edited
							// text; the scene list is then reloaded.
							sceneControl.saveAction(roomList, isExistScene ? sceneName : mSenceName.getText().toString(), false);
							if (mSceneList != null) {
								mSceneList.clear();
							}
							mSceneList = SceneManager.getInstance(getActivity()).getScenes();
							dialog.dismiss();
						}
					});
					
					btnNext.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							// Same save as above on the given scene name, but with the third
							// argument true.
							sceneControl.saveAction(roomList, sceneName, true);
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
	
    private void showTip(final String str) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();

            }
        });
    }
    
    /**
     * Clears the voice button's pulse on the UI thread, as recognizerListener.onError needs.
     */
    private void stopAnitiom(){
    	getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cameraSetting[VOICE].clearAnimation();
			}
		});
    }
	
	/**
	 * Wraps the text in a VoiceCmdData marked left and not OK, then has it spoken.
	 */
	private void understanderErr(String txt) {
		VoiceCmdData cmdData = new VoiceCmdData(txt);
		cmdData.setIsLeft(true);
		cmdData.setIsOk(false);
		addSpeekList(cmdData);
	}

	private void addSpeekList(VoiceCmdData cmdData) {
		// Speaks the text; a non-success code is shown with the code number added after the error
		// message.
		int code = mTts.startSpeaking(cmdData.getResult(), null);
		if (code != ErrorCode.SUCCESS) {
			showTip(getString(R.string.voice_error) + code);
		}
	}
	
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			GLog.i("SpeechRecognizer init() code = " + code);
		}
	};	
		
	/**
	 * Makes the voice button clickable only once the recognizer reports a successful start.
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			GLog.i("SpeechRecognizer init() code = " + code);
			if (code == ErrorCode.SUCCESS) {
				cameraSetting[VOICE].setClickable(true);		
			}
		}
	};

	@SuppressLint("SdCardPath")
	public void setParam() {
		{
			// 设置语言
			String lag = spf.getString("iat_language_preference","mandarin");
			if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
				mLan = GConstant.LAN_CN;
				mIat.setParameter(SpeechConstant.LANGUAGE,"zh_cn");
				mIat.setParameter(SpeechConstant.ACCENT,lag);
				mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
			}else {
				mLan = GConstant.LAN_EN;
				mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
				mTts.setParameter(SpeechConstant.VOICE_NAME, "Catherine");
			}
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, spf.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, spf.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, spf.getString("iat_punc_preference", "1"));

		// 设置音频保存路径
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, "/sdcard/iSmartAndroid/wavaudio.pcm");
		
		
		mTts.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
		// Synthesis speed, pitch and volume default to "50"; the stream default "3" equals
		// AudioManager.STREAM_MUSIC, the same type held in streamType.
		mTts.setParameter(SpeechConstant.SPEED, spf.getString("speed_preference", "50"));
		mTts.setParameter(SpeechConstant.PITCH, spf.getString("pitch_preference", "50"));
		mTts.setParameter(SpeechConstant.VOLUME, spf.getString("volume_preference", "50"));
		mTts.setParameter(SpeechConstant.STREAM_TYPE, spf.getString("stream_preference", "3"));
		GLog.i("----------setParam():");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		return inflater
				.inflate(R.layout.camera_full_screen_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		InitCameraVideo();
		String username = mSharedPreferences.getString("login_name",""); 
		String userpwd = mSharedPreferences.getString("login_password","");
		if(username == null ||  userpwd == null || "".equals(username) || "".equals(userpwd)) {
			GLog.i("sxx", "checklogin null");
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("hideForgetPassword", true);
			startActivityForResult(intent, 1);
		}
		// commit writes at once, so other readers of "CONFIG" see the flag at once.
		mSharedPreferences.edit().putBoolean("isVoiceControlActive", true).commit();
	}



	@Override
	public void onStop() {
		super.onStop();
		mSharedPreferences.edit().putBoolean("isVoiceControlActive", false).commit();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		// Two-way audio is stopped before the page leaves the foreground, using the state flags.
		if (SPEAKING_FLAG) {
			camera.stopSpeaking();
		}
		if (LISTENING_FLAG) {
			camera.stopListening();
		}
		super.onPause();
	}

	/**
	 * Needs getView() non-null, which holds when called from onResume after onCreateView; every id
	 * below must exist in the layout or the listener loops throw.
	 */
	public void InitCameraVideo() {
		roomCameraSettingViews = (RelativeLayout) getView().findViewById(
				R.id.room_camera_setting_views);

		controls[0] = (Button) getView().findViewById(R.id.camera_control_up);
		controls[1] = (Button) getView().findViewById(R.id.camera_control_down);
		controls[2] = (Button) getView().findViewById(R.id.camera_control_left);
		controls[3] = (Button) getView()
				.findViewById(R.id.camera_control_right);
		for (Button item : controls) {
			item.setOnClickListener(this);
		}

		cameraSetting[TAKE_PICTURE] = (Button) getView().findViewById(
				R.id.room_camera_take_picture);
		cameraSetting[RECORING] = (Button) getView().findViewById(
				R.id.room_camera_recoring);
		cameraSetting[FULL_SCREEN] = (Button) getView().findViewById(
				R.id.room_camera_full_screen);
		cameraSetting[SPEAKING] = (Button) getView().findViewById(
				R.id.room_camera_speaking);
		cameraSetting[LISTENING] = (Button) getView().findViewById(
				R.id.room_camera_listening);
		cameraSetting[VIDEO_FLIP_UP_AND_DOWN] = (Button) getView()
				.findViewById(R.id.room_camera_video_flip_up_and_down);
		cameraSetting[VIDEO_FLIP_LEFT_AND_RIGHT] = (Button) getView()
				.findViewById(R.id.room_camera_video_flip_left_and_right);
		cameraSetting[VOICE] = (Button) getView().findViewById(R.id.bt_room_voice);

		for (Button item : cameraSetting) {
			item.setOnClickListener(this);
		}

		// onTouch returns false, so a press on these two buttons still reaches onClick after the
		// touch handling.
		cameraSetting[SPEAKING].setOnTouchListener(this);
		cameraSetting[VOICE].setOnTouchListener(this);
		
		vidoeView = (ImageView) getView().findViewById(R.id.room_top_pic);
		vidoeView.setOnClickListener(this);

		playSurface = (SurfaceView) getView().findViewById(R.id.playSurface);
		playHolder = playSurface.getHolder();
		// Frames are drawn into the ImageView found above; the surface only gets a pixel format
		// and the callback.
		playHolder.setFormat(PixelFormat.RGB_565);
		playHolder.addCallback(videoCallback);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Dispatches on view id; each toggle sends its command to the camera first, then records
		// the new state in its flag and swaps the button image.
		switch (v.getId()) {
		case R.id.room_top_pic:
			changeControlViewStatus();
			break;
		case R.id.room_camera_take_picture:
			// Disabled here and enabled again only by the SCREENSHOT message, so taps can't start
			// overlapping captures.
			cameraSetting[TAKE_PICTURE].setEnabled(false);
			takePictureFromVideoBitmap();
			break;
		case R.id.room_camera_recoring:
			if (!RECORING_FLAG) {
				GLog.i("LZPCamera", "Start Recoring");
				// Mode 1 starts recording and 0 stops it.
				camera.setRecoringMode(1);
				RECORING_FLAG = true;
				cameraSetting[RECORING]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_room_camera_video_c));
			} else {
				GLog.i("LZPCamera", "Stop Recoring");
				camera.setRecoringMode(0);
				RECORING_FLAG = false;
				cameraSetting[RECORING].setBackground(getResources()
						.getDrawable(R.drawable.zq_room_camera_video));
			}
			break;
		case R.id.room_camera_listening:
			if (!LISTENING_FLAG) {
				// Listening mode shows the push-to-talk button and hides the voice command button,
				// so only one of the two is on screen; turning it off swaps them back.
				camera.startListening();
				camera.stopSpeaking();
				LISTENING_FLAG = true;
				cameraSetting[LISTENING].setBackground(getResources()
						.getDrawable(R.drawable.zq_room_camera_talkback_c));
				cameraSetting[SPEAKING].setVisibility(View.VISIBLE);
				cameraSetting[VOICE].setVisibility(View.GONE);

			} else {
				camera.stopListening();
				LISTENING_FLAG = false;
				cameraSetting[LISTENING].setBackground(getResources()
						.getDrawable(R.drawable.zq_camera_listing));
				cameraSetting[SPEAKING].setVisibility(View.GONE);
				cameraSetting[VOICE].setVisibility(View.VISIBLE);
			}
			break;
		case R.id.room_camera_video_flip_left_and_right:
			if (!LEFT_RIGHT_FLAG) {
				// Each toggle sends the mode of both: up-down is 1, left-right is 2, both 3.
				camera.setVdioFlip((UP_DOWN_FLAG ? 1 : 0) | 2);
				LEFT_RIGHT_FLAG = true;
				cameraSetting[VIDEO_FLIP_LEFT_AND_RIGHT]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_room_camera_about_c));
			} else {
				// Turning left-right off keeps up-down: with up-down on this sends 1, otherwise 0.
				camera.setVdioFlip(UP_DOWN_FLAG ? 1 : 0);
				LEFT_RIGHT_FLAG = false;
				cameraSetting[VIDEO_FLIP_LEFT_AND_RIGHT]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_camera_left_and_right));
			}
			break;
		case R.id.room_camera_video_flip_up_and_down:
			if (!UP_DOWN_FLAG) {
				camera.setVdioFlip(1 | (LEFT_RIGHT_FLAG ? 2 : 0));
				UP_DOWN_FLAG = true;
				GLog.i("LZP", "room_camera_video_flip_up_and_down");
				cameraSetting[VIDEO_FLIP_UP_AND_DOWN]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_room_camera_onin_c));
			} else {
				// Turning up-down off keeps left-right: with it on this sends 2, otherwise 0.
				camera.setVdioFlip(LEFT_RIGHT_FLAG ? 2 : 0);
				UP_DOWN_FLAG = false;
				cameraSetting[VIDEO_FLIP_UP_AND_DOWN]
						.setBackground(getResources().getDrawable(
								R.drawable.zq_camera_up_and_down));
			}
			break;
		case R.id.room_camera_full_screen:
			// The full-screen button closes the host activity, which leaves this page.
			getActivity().finish();
			break;
		case R.id.camera_control_up:
			camera.setControDirection(UP);
			break;
		case R.id.camera_control_right:
			camera.setControDirection(RIGHT);
			break;
		case R.id.camera_control_left:
			camera.setControDirection(LEFT);
			break;
		case R.id.camera_control_down:
			camera.setControDirection(DOWN);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GLog.i("LZP", "onKey");
		switch (v.getId()) {
		case R.id.room_camera_speaking:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Guards against repeated ACTION_DOWN events restarting the camera's speaking and
				// the pulse.
				if (!SPEAKING_FLAG) {
					GLog.i("LZP", "ACTION_DOWN");
					camera.stopListening();
					camera.startSpeaking();
					SPEAKING_FLAG = true;
					cameraSetting[SPEAKING].startAnimation(animationSmall);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Listening resumes on release because the talk button is shown only in listening
				// mode.
				camera.startListening();
				camera.stopSpeaking();
				GLog.i("LZP", "ACTION_UP");
				SPEAKING_FLAG = false;
				cameraSetting[SPEAKING].clearAnimation();
				break;
			default:
				break;
			}
			break;
		case R.id.bt_room_voice:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!VOICE_FLAG) {
					GLog.v("LZP","ACTION_DOWN");
					// 开始听写
					int ret = mIat.startListening(recognizerListener);
					if (ret != ErrorCode.SUCCESS) {
						showTip(getString(R.string.ifly_init_fail));
						// Since VOICE_FLAG is false here the press simply fails, with a toast;
						// isVoiceBtn is inverted as in voiceOnClick.
						isVoiceBtn = isVoiceBtn ?  false : true;
					} else {
						if (!VOICE_FLAG) {
							GLog.v("LZP","ACTION_DOWN");
							VOICE_FLAG = true;
							cameraSetting[VOICE].startAnimation(animationSmall);
							}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Stopping the recognizer ends the session, and its last result then arrives in
				// onResult.
				VOICE_FLAG = false;
				if (mTts.isSpeaking()) {
					mTts.stopSpeaking();
				}
				cameraSetting[VOICE].clearAnimation();
				mIat.stopListening();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Writes the current frame as a PNG off the main thread, to <external
	 * storage>/iSmartAndroid/Camera Screenshot/<DID>/<millis>.png, for example .../Camera
	 * Screenshot/ABC/1700000000000.png. With no frame, or on any exception, it posts
	 * SCREENSHOT_AGAIN, and this repeats until a frame is caught or the view is gone. Only
	 * SCREENSHOT re-enables the button.
	 */
	public void takePictureFromVideoBitmap() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream fOut = null;
				try {

					// A null strDID makes Java put the folder name "null" in the path.
					String localFileString = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ "iSmartAndroid"
							+ File.separator
							+ "Camera Screenshot" + File.separator + strDID;

					File file = new File(localFileString);
					if (!file.exists() || !file.isDirectory()) {
						file.mkdirs();
					}

					// 创建文件
					File f = new File(localFileString + File.separator
							+ System.currentTimeMillis() + ".png");
					try {
						// A failure here is only logged; the FileOutputStream below creates the
						// file itself or throws, which goes to the outer retry.
						f.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
						GLog.i("LZP",e1.toString());
					}
					fOut = new FileOutputStream(f);

					// The UI thread clears the field once the frame is shown, so it is read once.
					Bitmap frame = bitmap;
					if (frame != null) {
						GLog.i("LZP", "Screenshot");
						synchronized (frame) { // onDestroyView recycles the frame under the same lock
							frame.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						}
						mHandle.sendEmptyMessage(SCREENSHOT);
					} else {
						// With no frame the empty file is deleted and capture is tried again from
						// the handler.
						f.delete();
						mHandle.sendEmptyMessage(SCREENSHOT_AGAIN);
					}

					// Reached on both branches, so the stream is closed after a capture and after
					// a miss.
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
					if (fOut != null) {
						try {
							fOut.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					mHandle.sendEmptyMessage(SCREENSHOT_AGAIN);
				}
			}
		}).start();
	}

	/**
	 * Tapping the video swaps the settings bar and the four direction buttons, so only one set is
	 * visible; each hides and shows with the two animations used the other way round.
	 */
	public void changeControlViewStatus() {
		if (roomCameraSettingViews.getVisibility() == View.VISIBLE) {
			roomCameraSettingViews.setVisibility(View.INVISIBLE);
			roomCameraSettingViews
					.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.zq_room_camera_setting_views_animation));
			for (int i = 0; i < controls.length; i++) {
				controls[i].setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(),
						R.anim.zq_room_camera_control_button_animation);
				controls[i].startAnimation(animation);
			}
		} else {
			roomCameraSettingViews.setVisibility(View.VISIBLE);
			roomCameraSettingViews
					.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.zq_room_camera_control_button_animation));
			for (int i = 0; i < controls.length; i++) {
				controls[i].setVisibility(View.INVISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(),
						R.anim.zq_room_camera_setting_views_animation);
				controls[i].startAnimation(animation);
			}
		}
	}

	/**
	 * Newest frame only: the camera callback writes it, the UI thread shows and clears it, the
	 * screenshot thread reads it, and onDestroyView recycles it.
	 */
	Bitmap bitmap;
	ImageView vidoeView;

	@Override
	public void callBackVideoBitmap(Bitmap videoBitmap) {
		GLog.i("LZP","callBackVideoBitmap");
		bitmap = videoBitmap;
        
        mSendService.execute(new PostFrameRunnable());
	}
	private class surfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (holder == playHolder) {

			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	@Override
	public void callBackIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

	}

	@Override
	public void callBackConnectionInfo(int connectinfo) {
		// 连接失败的状态码，关闭当前页面
		if (connectinfo == 2
				|| connectinfo == 7
				|| connectinfo == 11
				|| connectinfo == 8
				|| connectinfo == 5
				|| connectinfo == 12
				|| connectinfo == 9
				) {
			Message info = mHandle.obtainMessage();
			info.what = DISCONNECTED;
			mHandle.sendMessage(info);
		}
	}

	@Override
	public void callBackWifiParams(String did, int enable, String ssid,
			int channel, int mode, int authtype, int encryp, int keyformat,
			int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {

	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac,
			int security, int dbm0, int dbm1, int mode, int channel,
			int bEnd, byte[] ssidByte) {

	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {
	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
	}

	@Override
	public void callBackDatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mHandle != null) {
			mHandle.removeCallbacksAndMessages(null);
		}
		Bitmap frame = bitmap;
		// The frame is recycled under the same lock the screenshot thread uses, then dropped from
		// the field.
		if (frame!=null && !frame.isRecycled()) {
			synchronized (frame) { // a screenshot thread compresses the frame under the same lock
				frame.recycle();
			}
			bitmap = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		GLog.i("","CameraFullScreenFragment onDestroy");
		// 退出时释放连接
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}

		if (mTts != null) {
			mTts.stopSpeaking();
			// 退出时释放连接
			mTts.destroy();
		}
	}
	
	/**
	 * Carries no frame: the handler reads the bitmap field when it runs, so it shows whatever
	 * frame is newest at that moment.
	 */
	private class PostFrameRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = PLAY_VIDEO_MODEL;
			mHandle.sendMessage(msg);
		}
	}
}
