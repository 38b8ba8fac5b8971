/*
 * Shows a grid of device kinds the user can add, and sends each tap to a setup screen, an
 * infrared-device screen, a confirmation dialog or the code scanner. Scanned text reaches
 * explainQRCode in one of two ways: the scanner returns it through onActivityResult, or the
 * launching intent carries it under "result". explainQRCode either stores robots and gateways at
 * once or opens the matching setup activity with the barcode and type as extras. Each request code
 * ties a started activity to its own branch in onActivityResult. gridList is filled once, and both
 * the adapter callback and onItemClick read it by position.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.robot.RobotSelectActivity;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddSafeDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddVoiceSceneBoxActivity;
import com.evsabex.ismartandroid2.ui.activity.SafeDeviceSelectActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartWallSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.AddDoorBellActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.AddBoxActivity;
import com.evsabex.ismartandroid2.ui.activity.touchswitch.TouchSwitchConfActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDeviceActivity extends Activity implements AdapterView.OnItemClickListener{
	private static final String TAG = "AddDeviceActivity";
	/**
	 * Request code for the scanner; a RESULT_OK reply is passed to explainQRCode.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Request code for the "no infrared box" dialog; confirming it opens the scanner for an
	 * IRMOTE.
	 */
	private static final int RESULTCODE = 2;
	/**
	 * Request code for the "camera already added" dialog; confirming it opens device management.
	 */
	private static final int INTENTCODE = 3;
	private GridView gridView;
	/**
	 * Grid items in display order; a clicked position indexes straight into this list.
	 */
	private List<ItemAdapter> gridList = new ArrayList<ItemAdapter>();
	private MyArrayAdapter myArrayAdapter;
	private iSmartApplication app;
	private Context context;
	/**
	 * Static, so any activity can hand it scanned text. Text containing "ROBOT" is read as a JSON
	 * object with a "device" array and saved directly. A 20-character letters-and-digits code
	 * opens camera setup. Any other text is parsed as a JSON map, and its "tp" picks the setup
	 * activity. Any exception, such as bad JSON, a missing key or a failed cast, ends in the catch
	 * with a "scan the right code" toast.
	 */
	public static  void explainQRCode(iSmartApplication app,Activity activity,String barcode,String deviceType){
		Intent intent = new Intent();
		intent.putExtra("barcode", barcode);
		intent.putExtra("deviceType", deviceType);
		// One or more ASCII letters or digits, and nothing else.
		String reg = "^[a-zA-Z0-9]+$";
		GLog.v(TAG, "barcode:" + barcode);
		try {
			// Chosen by substring alone. The text must then be an object holding a "device" array,
			// or getJSONArray throws and the catch shows the wrong-code toast.
			if(barcode.contains("ROBOT")){
				JSONObject js = new JSONObject(barcode);
				JSONArray jsonArr = js.getJSONArray("device");
				if(jsonArr != null){
					for(int i = 0; i<jsonArr.length(); i++){
						JSONObject entry = (JSONObject) jsonArr.get(i);
						// Each entry must carry "ver" and "ad"; getInt and getString throw when
						// either is missing.
						int version = entry.getInt("ver");
						String moteaddr = entry.getString("ad");
						// A duplicate address stops the rest of the batch and skips the success
						// toast. Entries before it have already been passed to addRobot or
						// addGateway.
						Device known = RoomManager.getInstance(activity).searchDevice(moteaddr);
						if(known != null){
							Toast.makeText(activity, R.string.zq_exits_device, Toast.LENGTH_SHORT).show();
							return;
						}
						// An entry whose "tp" is neither ROBOT nor GATEWAY is skipped, and the
						// success toast still follows.
						if(entry != null && entry.getString("tp").equals("ROBOT")){
							addRobot(app,moteaddr,version);
						}else if(entry != null && entry.getString("tp").equals("GATEWAY")){
							addGateway(app,moteaddr,version);
						}
					}
					// Reached only when no entry matched a stored device; the activity that called
					// this method is then finished.
					Toast.makeText(activity, R.string.device_success, Toast.LENGTH_SHORT).show();
					activity.finish();
				}
			}else{
				// A code of exactly 20 letters or digits skips JSON parsing and is treated as a
				// camera id, with from=1.
				if((barcode.length() == 20) && barcode.matches(reg)){
					intent.putExtra("from", 1);
					intent.setClass(activity, AddCameraDevicesActivity.class);
				}else{
					@SuppressWarnings("unchecked")
					Map<String, String> barcodeContent = (Map<String, String>) JSON.parse(barcode);
					GLog.v(TAG, barcodeContent.toString());
					// A missing "tp" gives null, which matches no type test below, so the camera
					// or the generic product branch decides.
					String type = barcodeContent.get("tp");
					GLog.v(TAG, "ScanType:" + type + " Click type:" + deviceType);
					if("MAGNET".equals(type) || "PIR_SENSOR".equals(type) || "CO_SENSOR".equals(type) || "SOS_BUTTON".equals(type) || "WATER_SENSOR".equals(type) ||
							"GAS_SENSOR".equals(type) || "SMOKE_SENSOR".equals(type)){
						intent.setClass(activity, AddSafeDeviceActivity.class);
					}else if("TouchSwitch1".equals(type) || "TouchSwitch2".equals(type) || "TouchSwitch3".equals(type)
									|| "TouchSwitch4".equals(type) || "TouchSwitch5".equals(type) || "TouchSwitch6".equals(type)){
						intent.setClass(activity, TouchSwitchConfActivity.class);
					}else if("CURTAIN_ELEC".equals(type)){
						intent.setClass(activity, AddCurtainProductDevicesActivity.class);
					}else if("CAMERA".equals(deviceType)){
						intent.putExtra("from", 1);
						intent.setClass(activity, AddCameraDevicesActivity.class);
					}else if("GATEWAY".equals(type) || "GATEWAY_PLUG".equals(type) || "GATEWAY_LOCK".equals(type)){
						Device model = RoomManager.getInstance(activity).searchDevice(barcodeContent.get("ad").toString());
						if(model != null){
							Toast.makeText(activity, R.string.same_device, Toast.LENGTH_SHORT).show();
							return;
						}
						// AddBoxActivity gets the address, the broadcast port and IP constants,
						// the scanned type and a version that DeviceType derives from that type
						// with 0 as the scanned version.
						Bundle bundle = new Bundle();
						bundle.putString("gateaddr", barcodeContent.get("ad").toString());
						bundle.putInt("gateport", GConstant.BROADCAST_DEST_PORT);
						bundle.putString("deviceType", type);
						bundle.putInt("deviceVersion", DeviceType.getDeviceVersion(type, 0));
						bundle.putString("gateipaddr",GConstant.BROADCAST_IP);
						intent.setClass(activity, AddBoxActivity.class);
						intent.putExtras(bundle);
					}else if("VoiceScene".equals(type)){
						intent.setClass(activity, AddVoiceSceneBoxActivity.class);
					}else if("SmartWallSwitch1".equals(type) || "SmartWallSwitch1s".equals(type) || "SmartWallSwitch2".equals(type) || "SmartWallSwitch2s".equals(type)
							|| "SmartWallSwitch3".equals(type) || "SmartWallSwitch3s".equals(type) || "SmartWallSwitch4".equals(type) || "SmartWallSwitch4s".equals(type)){
						intent.setClass(activity, SmartWallSwitchConfigActivity.class);
					}else if("SmartAirSwitch".equals(type)){
						intent.setClass(activity, AirSwitchConfigActivity.class);
					}else{
						// Fallback for every other "tp", including null.
						intent.setClass(activity, AddProductDeviceActivity.class);
					}
				}
				// Every non-robot path that did not return ends here; the intent already holds the
				// barcode and deviceType extras.
				activity.startActivity(intent);
			}
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(activity, R.string.please_scan_right_code, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a name from the localized robot label plus a number and saves the device into the
	 * current room without a result callback. Example: with 2 robots stored, the first try is
	 * label+"3". If checkDeviceName returns false, it tries label+"4", and so on. With no robots
	 * stored, label+"1" is used without any check.
	 */
	private static void addRobot(iSmartApplication app,String add,int version){
		List<Device> listDevices = RoomManager.getInstance(app).getDeviceByType("ROBOT");
		String name = iSmartApplication.getApp().getResources().getString(R.string.ROBOT);
		int number = 0;
		if(listDevices != null && listDevices.size() > 0){
			number = listDevices.size() + 1;
			String tmp = name + number;
			// The loop runs as long as checkDeviceName rejects the candidate, so the name taken is
			// the first one it accepts.
			while(RoomManager.getInstance(app).checkDeviceName(tmp, 0) == false){
				number++;
				tmp = name + number;
			}
			name = tmp;
		}else{
			number = 1;
			name = name + number;
		}
		
		Device saveDevice = new Device();
		saveDevice.setDevicetype(80);
		saveDevice.setVer(DeviceType.getDeviceVersion("ROBOT", version));
		saveDevice.setName(name);
		// Addresses are stored upper-cased, so later searchDevice lookups compare against that
		// form.
		saveDevice.setAddr(add.toUpperCase());
		saveDevice.setRctype("ROBOT");
		saveDevice.setSystemid("0");
		saveDevice.setVisible(1);
		
		app.getCurrentRoom().addDevice(app, saveDevice, null);
	}
	
	/**
	 * Names the gateway the same way as addRobot, counting every device of type "GATEWAY_ALL", and
	 * saves it through RoomManager.addGateway. If the callback reports no error, every room is
	 * pointed at the new gateway id and saved, and the gateway address is registered with the
	 * network connector. If it reports an error, nothing else happens.
	 */
	private static void addGateway(iSmartApplication app,String code,int version){
		List<Device> listDevices = RoomManager.getInstance(app).getDeviceByType("GATEWAY_ALL");
		String name = iSmartApplication.getApp().getResources().getString(R.string.zq_gateway);
		int number = 0;
		if(listDevices != null && listDevices.size() > 0){
			number = listDevices.size() + 1;
			String tmp = name + number;
			while(RoomManager.getInstance(app).checkDeviceName(tmp, 0) == false){
				number++;
				tmp = name + number;
			}
			name = tmp;
		}else{
			number = 1;
			name = name + number;
		}
		
		Device saveDevice = new Device();
		saveDevice.setDevicetype(0);
		saveDevice.setVer(DeviceType.getDeviceVersion("GATEWAY", version));
		saveDevice.setName(name);
		saveDevice.setAddr(code.toUpperCase(Locale.CHINA));
		saveDevice.setRctype("GATEWAY");
		saveDevice.setSystemid("0");
		saveDevice.setVisible(1);
		RoomManager.getInstance(app).addGateway(saveDevice, new DataModifyHandler<Device>() {
			@Override
			public void onResult(final Device gateway, Exception e) {
				if(e == null){
					List<Room> rooms = RoomManager.getInstance(app).getRooms();
					// The room loop uses the id from the saved gateway, so it can only run inside
					// the callback.
					for(Room room: rooms){
						room.setBoxId(gateway.getId());
						room.update(app, null);
					}
					// Registration follows the room updates and uses the stored, upper-cased
					// address.
					NetworkServiceConnector.getInstance().addGateway(gateway.getAddr());
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		// app and context must be set before initViewAndData and explainQRCode, because both, or
		// the handlers they install, use them.
		app = (iSmartApplication) this.getApplication();
		context = this;
		initViewAndData();
		// A code scanned with no caller waiting for it (the package scan) is explained here.
		if (getIntent().getStringExtra("result") != null) {
			// The type extra is read under "devicesType", the same key the scanner result uses in
			// onActivityResult.
			explainQRCode(app, this, getIntent().getStringExtra("result"), getIntent().getStringExtra("devicesType"));
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Each ItemAdapter holds a title, a type key that onItemClick dispatches on, and an icon. The
	 * add order, not the construction order, sets grid positions.
	 */
	private void initViewAndData(){
		ItemAdapter irBox = new ItemAdapter(getString(R.string.IRMOTE),"IRMOTE", R.drawable.zq_add_icon_box);
		ItemAdapter gateway = new ItemAdapter(getString(R.string.zq_gateway),"IRMOTE", R.drawable.zq_gateway_add_icon);
		ItemAdapter rgbLight = new ItemAdapter(getString(R.string.RGBLIGHT),"RGBLIGHT", R.drawable.zq_add_icon_bulb);
		ItemAdapter outLet = new ItemAdapter(getString(R.string.OUTLET),"OUTLET", R.drawable.zq_add_icon_socket);
		ItemAdapter switchOne = new ItemAdapter(getString(R.string.WallSwitch),"WallSwitch1", R.drawable.zq_add_icon_switch);
		ItemAdapter lampHolder = new ItemAdapter(getString(R.string.LAMPHOLDER),"LAMPHOLDER", R.drawable.zq_add_icon_lampholder_bg);
		ItemAdapter powerControl = new ItemAdapter(getString(R.string.POWERCONTROL1),"POWERCONTROL1", R.drawable.zq_add_icon_powercontrol);
		ItemAdapter touchSwitch = new ItemAdapter(getString(R.string.zq_touch_switch),"TouchSwitch1", R.drawable.zq_add_icon_touchswitch);
		ItemAdapter rgbLightGroup = new ItemAdapter(getString(R.string.zq_light_group),"RT_DIMMER5_GROUP", R.drawable.zq_add_icon_bulb1);
		ItemAdapter tv = new ItemAdapter(getString(R.string.tv),"TV", R.drawable.zq_add_icon_tv);
		ItemAdapter kt = new ItemAdapter(getString(R.string.air),"KT", R.drawable.zq_add_icon_airconditioning);
		ItemAdapter dvd = new ItemAdapter(getString(R.string.dvd),"DVD", R.drawable.zq_add_icon_dvd);
		ItemAdapter tvBox = new ItemAdapter(getString(R.string.stb),"TVBOX", R.drawable.zq_add_icon_tvbox);
		ItemAdapter fan = new ItemAdapter(getString(R.string.fan),"FAN", R.drawable.zq_add_icon_fan);
		ItemAdapter curtainElec = new ItemAdapter(getString(R.string.CURTAIN_ELEC), "CURTAIN_ELEC",R.drawable.zq_add_icon_curtain);
		ItemAdapter camera = new ItemAdapter(getString(R.string.CAMERA),"CAMERA", R.drawable.zq_add_icon_camera);
		ItemAdapter enviroument = new ItemAdapter(getString(R.string.pm2_5),"ENVSENSER", R.drawable.zq_icon_environment);
		ItemAdapter security = new ItemAdapter(getString(R.string.smart_security),"SECURITY", R.drawable.zq_add_icon_security);
		ItemAdapter cellingLamp = new ItemAdapter(getString(R.string.CELLING_LAMP),"CELLING_LAMP", R.drawable.celling_lamp_add_selctor);
		ItemAdapter cellingLampSingle = new ItemAdapter(getString(R.string.SINGLE_CELLING_LAMP),"SINGLE_CELLING_LAMP", R.drawable.celling_lamp_single_selector);
		ItemAdapter custom = new ItemAdapter(getString(R.string.custom),"CUSTOM", R.drawable.zq_add_icon_custom);
		ItemAdapter voiceBox = new ItemAdapter(getString(R.string.ROBOT),"ROBOT", R.drawable.rebot_add_selector);
		ItemAdapter projector = new ItemAdapter(getString(R.string.projector),"PJT",R.drawable.zp_add_projector);
		ItemAdapter iptv = new ItemAdapter(getString(R.string.iptv),"IPTV",R.drawable.add_iptv_device);
		ItemAdapter gatewayOutlet = new ItemAdapter(getString(R.string.GATEWAY_PLUG),"GATEWAY_PLUG",R.drawable.zq_add_icon_gateway_outle);
		ItemAdapter smartIremoteOutlet = new ItemAdapter(getString(R.string.IRMOTE_PLUG),"IRMOTE_PLUG",R.drawable.zq_add_icon_ireemote_outle);
		ItemAdapter gatewayLock = new ItemAdapter(getString(R.string.GATEWAY_LOCK),"GATEWAY_LOCK",R.drawable.zq_add_icon_gatewaylock);
		ItemAdapter windowSliding = new ItemAdapter(getString(R.string.window_sliding),"TransWindowSlidingDev_v1",R.drawable.zq_add_icon_windowsliding);
		ItemAdapter doorbell_mini = new ItemAdapter(getString(R.string.doorbell),"MINI_DOORBELL",R.drawable.zq_add_icon_mini_doorbell);
		ItemAdapter doorbell_RT = new ItemAdapter(getString(R.string.Door_Bell),"DOORBELL",R.drawable.zq_add_icon_rt_doorbell);
		ItemAdapter doorMachine = new ItemAdapter(getString(R.string.door_machine),"OpenDoorMachine",R.drawable.zq_add_icon_open_door_machine);
		ItemAdapter airSwitch = new ItemAdapter(getString(R.string.device_air_switch),"SmartAirSwitch",R.drawable.zq_add_icon_switch);
		gridList.add(irBox);
		gridList.add(gateway);
		gridList.add(rgbLight);
		gridList.add(outLet);
		gridList.add(lampHolder);
		gridList.add(switchOne);
		gridList.add(powerControl);
		gridList.add(touchSwitch);
		gridList.add(rgbLightGroup);
		gridList.add(tv);
		gridList.add(kt);
		gridList.add(dvd);
		gridList.add(tvBox);
		gridList.add(fan);
		gridList.add(projector);
		gridList.add(iptv);
		gridList.add(camera);
		gridList.add(enviroument);
		gridList.add(security);
		gridList.add(cellingLamp);
		gridList.add(cellingLampSingle);
		gridList.add(custom);
		gridList.add(curtainElec);
		gridList.add(voiceBox);
		gridList.add(gatewayOutlet);
		gridList.add(smartIremoteOutlet);
		gridList.add(gatewayLock);
		gridList.add(windowSliding);
		gridList.add(doorbell_mini);
		gridList.add(doorbell_RT);
		gridList.add(doorMachine);
		gridList.add(airSwitch);

		// adapterService is a field initializer, so it is already set when onCreate calls this
		// method.
		myArrayAdapter = new MyArrayAdapter(getApplicationContext(), R.layout.grid_item_add_device, gridList, adapterService);
		gridView = (GridView) findViewById(R.id.gridView);
		// A transparent selector hides the default highlight on pressed cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(myArrayAdapter);
		gridView.setOnItemClickListener(this);
		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds the icon and title of the item at position into the type_img and type_text views of
	 * the given cell.
	 */
	private ArrayAdapterService adapterService = new ArrayAdapterService() {

		@Override
		public void getView(List<ItemAdapter> objects, int position, View convertView, ViewGroup parent) {

			ItemAdapter itemAdapter = objects.get(position);
			ImageView imgImg = (ImageView) convertView.findViewById(R.id.type_img);
			TextView imgText = (TextView) convertView.findViewById(R.id.type_text);
			imgImg.setImageResource(itemAdapter.getBgId());
			imgText.setText(itemAdapter.getTitle());
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the clicked position in gridList.
		ItemAdapter adapter = gridList.get(position);
		String deviceType = adapter.getDeviceType();
		if ("KT".equals(deviceType) || "DVD".equals(deviceType)
				|| "PJT".equals(deviceType) || "IPTV".equals(deviceType)
				|| "FAN".equals(deviceType) || "TV".equals(deviceType)
				|| "TVBOX".equals(deviceType) || "CUSTOM".equals(deviceType)
				|| "RT_DIMMER5_GROUP".equals(deviceType) || "CURTAIN".equals(deviceType)
				|| "CELLING_LAMP".equals(deviceType) || "SINGLE_CELLING_LAMP".equals(deviceType)) {
			// 如果是红外设备，判断当前房间有没有红外方块，没有就提示
			addIrDeviceBtnClick(deviceType);
		} else if ("SECURITY".equals(adapter.getDeviceType())) {//安防设备单独做处理
			Intent intent = new Intent(getApplicationContext(), SafeDeviceSelectActivity.class);
			startActivity(intent);
		} else if ("CAMERA".equals(adapter.getDeviceType())) {//红外摄像机最多只能添加一个
			// Only the current room is checked. An existing camera opens a dialog whose confirm
			// result comes back under INTENTCODE.
			List<Device> cameraList = app.getCurrentRoom().getDeviceByType(this, "CAMERA");
			if (cameraList.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("replaceTip", getResources().getString(R.string.zq_add_camera_has_one_already));
				bundle.putString("sureText", getResources().getString(R.string.ok));
				Intent intent = new Intent(getApplicationContext(), DelDialog.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, INTENTCODE);
			} else {
				addDeviceBtnClick(deviceType);
			}
		} else if ("CURTAIN_ELEC".equals(adapter.getDeviceType())) {//窗帘设备选择窗帘厂商
			Intent intent = new Intent();
			intent.setClass(AddDeviceActivity.this, AddCurtainProductDevicesActivity.class);
			startActivity(intent);
		} else if("ROBOT".equals(adapter.getDeviceType())){
			Intent intent = new Intent();
			intent.setClass(AddDeviceActivity.this, RobotSelectActivity.class);
			startActivity(intent);
		} else if("MINI_DOORBELL".equalsIgnoreCase(adapter.getDeviceType())
				|| "DOORBELL".equalsIgnoreCase(adapter.getDeviceType())){
			// A mini doorbell or a standard doorbell already in the room blocks adding either
			// kind, and both cases show the same toast.
			List<Device> miniDoorbells= app.getCurrentRoom().getDeviceByType(app,"MINI_DOORBELL");
			if(miniDoorbells.size() > 0){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.current_room_exist_mini_doorbell),Toast.LENGTH_LONG).show();
			}else{
				List<Device> doorbell = app.getCurrentRoom().getDeviceByType(app, "DOORBELL");
				if(doorbell.size() > 0){//只能存在一个门铃
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.current_room_exist_mini_doorbell),Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The tapped type is forwarded so AddDoorBellActivity knows which doorbell
					// kind to set up.
					bundle.putString("type", adapter.getDeviceType());
					intent.putExtras(bundle);
					intent.setClass(AddDeviceActivity.this, AddDoorBellActivity.class);
					startActivity(intent);
				}
			}
		} else {
			addDeviceBtnClick(deviceType);
		}
	}
	
	/**
	 * Asks the user to add an infrared box first; confirming returns DelDialog.RESULTCODE under
	 * RESULTCODE.
	 */
	private void onNoIRBoxes(){
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", getResources().getString(R.string.you_have_not_add_infrared_devices));
		bundle.putString("sureText", getResources().getString(R.string.add));
		Intent intent = new Intent(getApplicationContext(), DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULTCODE);
	}
	
	/**
	 * Ceiling lamps and RT_DIMMER5_GROUP open AddIRDeviceActivity even when the current room has
	 * no IR_BOX. Every other infrared kind needs at least one IR_BOX there, or the add-box dialog
	 * appears. The box list is fetched even for ceiling lamps, which ignore it.
	 */
	private void addIrDeviceBtnClick(String type){
		List<Device> deviceBoxes = app.getCurrentRoom().getDeviceByType(context,"IR_BOX");
		if (type.equals("CELLING_LAMP") || type.equals("SINGLE_CELLING_LAMP")) {
			Intent intent = new Intent();
			intent.putExtra("irdevicetype", type);
			intent.setClass(AddDeviceActivity.this, AddIRDeviceActivity.class);
			startActivity(intent);
		} else if (deviceBoxes.size() < 1) {
			if (type.equals("RT_DIMMER5_GROUP")) {
				Intent intent = new Intent();
				intent.putExtra("irdevicetype", type);
				intent.setClass(AddDeviceActivity.this, AddIRDeviceActivity.class);
				startActivity(intent);
			} else {
				onNoIRBoxes();

			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("irdevicetype", type);
			intent.setClass(AddDeviceActivity.this, AddIRDeviceActivity.class);
			startActivity(intent);
		}
	}
	
	// 添加设备时点击按钮，调转到扫描页面
	private void addDeviceBtnClick(String type) {
		Intent intent = new Intent();
		intent.setClass(AddDeviceActivity.this, MipcaActivityCapture.class);
		// CLEAR_TOP reuses the scanner if it is already in the back stack instead of stacking
		// another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The tapped type travels with the scan so it can come back as "devicesType" for
		// explainQRCode.
		intent.putExtra("type", type);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String barcode = bundle.getString("result");
				String deviceType = bundle.getString("devicesType");
				explainQRCode(app,AddDeviceActivity.this,barcode,deviceType);
			}
			break;
		case RESULTCODE:
			if (resultCode == DelDialog.RESULTCODE) {
				// The user agreed to add an infrared box, so the scanner opens for the IRMOTE
				// type.
				addDeviceBtnClick("IRMOTE");
			}
			break;
		case INTENTCODE:
			if (resultCode == DelDialog.RESULTCODE) {
				//跳转到设备管理，删除红外摄像机
				Intent intent = new Intent(this, DeviceManageActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
