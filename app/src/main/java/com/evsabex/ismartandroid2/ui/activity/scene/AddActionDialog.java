/*
 * Lets the user pick one action for a single device and add it to a scene, in a dialog-styled
 * activity. The device and scene arrive as serialized extras. loadData builds the device's action
 * list and the main grid shows it. Each tap or custom popup goes through setActionData, which
 * writes the shared actionData field according to the device type or rctype. The temperature
 * ruler, mode radios, switch mask and sliders also write actionData directly, so the last writer
 * wins. Confirming calls saveAction, which pairs the action at selectedAction with actionData,
 * adds it to the scene and finishes the activity.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.CellingLampMulti;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, touch and checked-change listener, and each handler switches on
 * the view id to tell its sources apart.
 */
public class AddActionDialog extends BaseActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "AddActionDialog";

    private GridView gridview;
    private Button btnSure;
    private Button btnCancle;
    private Button custom;
    /**
     * Filled once by loadData. Positions in this list are the grid positions and the values stored
     * in selectedAction.
     */
    private List<Action> actionModelList = new ArrayList<>();

    private Scene mScene;
    private Device deviceInfo;
    private iSmartApplication isapp;
    /**
     * Index into actionModelList that saveAction reads. Only setActionData sets it, and the slider
     * listener checks it.
     */
    private int selectedAction;

    private ActionAdapter dapter;
    /**
     * Last colours returned by the RGB and YW popups, painted on the third tile. The -1 start
     * value is the int form of opaque white.
     */
    private int rgbColor = -1;
    private int ywColor = -1;
    /**
     * Tells the 2.4GDimmer5 tile which popup fed it last: 1 for the RGB popup, 2 for the YW popup.
     */
    private int statusPopWondows = 1;
    private RelativeLayout parent;
    private byte seqH;
    private GridView airSwitchGridview;
    private AirSwitchActionAdapter airSwitchActionAdapter;
    private View popLayout;
    private PopupWindow popupWindow;
    private Button confirm;
    private HorizontalScrollView calibration;
    private ImageView ruler;
    int screenWidth;
    private TextView showtemp, deviceTitle;
    private RadioButton BtnCool, BtnHot;
    /**
     * Encoded air-conditioner setting: degrees plus 200 in cool mode, degrees plus 100 in hot
     * mode. The bare start value 23 becomes 223 the first time setActionData handles a non-zero
     * position for type 61984.
     */
    int tempTag = 23;
    boolean isCool = true;
    float startX;
    float startY;
    /**
     * The data string saved with the action. The popups, the temperature ruler, the mode radios,
     * the switch grid, the sliders and setActionData all write it.
     */
    private String actionData;
    /**
     * True only between the start and stop of a seek bar drag, so onProgressChanged acts only on
     * user drags.
     */
    private boolean isUserTouch = false;
    /**
     * Slider values for device type 61986. They start at the same 0 and 10 that initView gives the
     * seek bars.
     */
    private int ywRatio = 0;
    private int ywBright = 10;
    /**
     * Created with the activity, so it posts the delayed ruler scroll of showAirPopWindow to the
     * UI thread.
     */
    private  Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_action_dialog);
        // initView and every later step read deviceInfo, so the launching intent has to supply the
        // deviceInfo extra.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceInfo = (Device) bundle.getSerializable("deviceInfo");
            mScene = (Scene) bundle.getSerializable("sceneInfo");

            if (deviceInfo.getRctype().equals("SECURITY")) {
                TextView textTips = (TextView) findViewById(R.id.showText);
                textTips.setVisibility(View.VISIBLE);
            }
        }
        initView();
        // Preselects the first action, so actionData matches the tile that the adapter highlights
        // through its default index of 0.
        setActionData(0);
    }

    private void initView() {
        gridview = (GridView) findViewById(R.id.gridview);
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnCancle = (Button) findViewById(R.id.btn_cancel);
        btnSure.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        deviceTitle = (TextView) findViewById(R.id.deviceName);
        // The name holds several labels joined by "&&", and the title is the label at switchNum.
        // For example, "Hall&&Left&&Right" with switchNum 1 shows "Left".
        deviceTitle.setText(deviceInfo.getName().split("&&")[deviceInfo.switchNum]);

        airSwitchGridview = (GridView) findViewById(R.id.child_gridview);
        isapp = (iSmartApplication) getApplicationContext();
        custom = (Button) findViewById(R.id.customButton);
        // Type 16 shows a colour button and 61984 a temperature button. 2.4GDimmer5 swaps the
        // single button for separate colour and light buttons, and 2.4GDimmer1 hides it.
        if (deviceInfo.getDevicetype() == 16) {
            custom.setVisibility(View.VISIBLE);
            custom.setText(getResources().getString(R.string.scene_custom_color));
            if (deviceInfo.getRctype().equals("2.4GDimmer5")) {
                custom.setVisibility(View.GONE);
                Button customColor = (Button) findViewById(R.id.customButton1);
                Button customLight = (Button) findViewById(R.id.customButton2);
                customColor.setVisibility(View.VISIBLE);
                customLight.setVisibility(View.VISIBLE);
                customColor.setText(R.string.scene_custom_color);
                customLight.setText(R.string.scene_custom_color_light);
                customColor.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Records which popup fed the shared third tile, so getView paints it with
                        // rgbColor for 1 or ywColor for 2.
                        statusPopWondows = 1;
                        showRGBLightWindow();
                    }
                });
                customLight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        statusPopWondows = 2;
                        showYwLightWindow();
                    }
                });
            } else if (deviceInfo.getRctype().equals("2.4GDimmer1")) {
                custom.setVisibility(View.GONE);
            }
        } else if (deviceInfo.getDevicetype() == 61984) {
            custom.setVisibility(View.VISIBLE);
            custom.setText(getResources().getString(R.string.scene_custom_temperature));
        }
        // Dispatches on rctype. An rctype not named here does nothing on click.
        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceInfo.getRctype().equals("RGBLIGHT")) {
                    showRGBLightWindow();
                } else if (deviceInfo.getRctype().equals("YWLIGHT") || deviceInfo.getRctype().equals("YWLIGHTCONTROL")) {
                    showYwLightWindow();
                } else if (deviceInfo.getRctype().equals("KT")) {
                    showAirPopWindow();
                } else if (deviceInfo.getRctype().equals("2.4GDimmer2")) {// 单通道灯光调节
                    showYwLightWindow();
                }
            }
        });

        // Must run before the adapter is created, because getCount reads actionModelList.
        loadData();
        dapter = new ActionAdapter(this);
        gridview.setAdapter(dapter);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setOnItemClickListener(new ItemClickListener());

        if(deviceInfo.getDevicetype() == 21){
            airSwitchGridview.setVisibility(View.VISIBLE);
            // One switch per label after the first. For example, "Panel&&A&&B&&C" gives 3 columns.
            int size = deviceInfo.getName().split("&&").length-1;
            changeGridView(airSwitchGridview, size);
            airSwitchActionAdapter = new AirSwitchActionAdapter(this, deviceInfo);
            airSwitchGridview.setAdapter(airSwitchActionAdapter);
            airSwitchGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // Every bit starts set, so every switch shows as selected at first. setActionData stores
            // this mask as the action data for type 21.
            airSwitchActionAdapter.setClickBackgroud(Integer.MAX_VALUE);
            airSwitchGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // toggle the bit of the clicked switch
                    int index = airSwitchActionAdapter.getIndex();
                    GLog.i("   position:"+position+"   index:"+index);
                    // Bit n stands for switch n, and a tap toggles it. For example, with index 7
                    // (binary 111), a tap on position 2 clears bit value 4, giving 3, and a second
                    // tap sets it back to 7.
                    if((int)Math.pow(2, position) == ((int)Math.pow(2, position)&index)){
                        index &= ~((int)Math.pow(2, position));
                    }else{
                        index |= ((int)Math.pow(2, position));
                    }
                    GLog.i("   position2:"+position+"   index:"+index);
                    // The mask string replaces actionData directly, overriding whatever the main
                    // grid chose.
                    actionData = String.valueOf(index);
                    airSwitchActionAdapter.setClickBackgroud(index);
                    airSwitchActionAdapter.notifyDataSetChanged();
                }
            });
        }else if(deviceInfo.getDevicetype()==61986){
            // Two sliders for type 61986. The local SeekBar variables shadow the int fields
            // ywRatio and ywBright, and only the listener updates those fields.
            RelativeLayout progressLayout1 = (RelativeLayout)findViewById(R.id.seekbar1);
            RelativeLayout progressLayout2 = (RelativeLayout)findViewById(R.id.seekbar2);
            progressLayout1.setVisibility(View.VISIBLE);
            progressLayout2.setVisibility(View.VISIBLE);
            SeekBar ywRatio = (SeekBar)findViewById(R.id.ywRatioseekBar);
            // Progress is set before the listener is attached, so these start values raise no
            // callback.
            ywRatio.setProgress(0);
            ywRatio.setOnSeekBarChangeListener(seekBarListener);
            SeekBar ywBright = (SeekBar)findViewById(R.id.ywBrightSeekBar);
            ywBright.setProgress(10);
            ywBright.setOnSeekBarChangeListener(seekBarListener);
        }

    }

    /**
     * 调整gridview 宽度 适应item
     */
    private void changeGridView(GridView mGridView, int setNumColumns){
        // The width is the column count times item width plus spacing, so all switches sit in one
        // row of fixed columns. For example, 270 px items with 30 px spacing and 3 columns give
        // 900 px.
        int itemWidth = SystemUtil.dip2px(AddActionDialog.this, 90);
        int itemPadding = SystemUtil.dip2px(AddActionDialog.this, 10);
        int gridViewWidth = setNumColumns*(itemWidth+itemPadding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidth,LinearLayout.LayoutParams.MATCH_PARENT);
        mGridView.setLayoutParams(params);
        mGridView.setColumnWidth(itemWidth);
        mGridView.setHorizontalSpacing(itemPadding);
        // NO_STRETCH keeps each column at itemWidth instead of spreading the columns over the
        // computed width.
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setNumColumns(setNumColumns);
    }

    private void loadData() {
        // Chooses the action source by device type first and then by rctype. Only the first
        // matching branch runs.
        int deviceType = deviceInfo.getDevicetype();
        // For these types every action's data is overwritten with the switch number, so
        // setActionData later copies switchNum into actionData.
        if (deviceType == 28 ||deviceType == 31||
            deviceType == 30 ||deviceType == 27 ||
            deviceType == 26 ||deviceType == 25){
            // 窗帘
            List<Action> curtainAction = SceneManager.getInstance(isapp).getActionByDeviceType(deviceType);
            for (Action action : curtainAction) {
                action.setData("" + deviceInfo.switchNum);
                actionModelList.add(action);
            }
        }else if ((deviceType & 0xFF) == 66) {
            actionModelList.addAll(SceneManager.getInstance(isapp).getActionByDeviceType(66));
        } else if(deviceType == 0){
            // only actions matching the device version
            List<Action> gdfAction = SceneManager.getInstance(isapp).getActionByDeviceType(0);
            for(Action action:gdfAction){
                // For type 0 the action data holds a version number, which has to parse as an int.
                // It is compared with deviceInfo.getVer().
                int ver = Integer.parseInt(action.getData());
                if(ver ==deviceInfo.getVer()){
                    actionModelList.add(action);
                }
            }
        }else if(deviceInfo.getRctype().equals("2.4GDimmer2") ||deviceInfo.getRctype().equals("2.4GDimmer5")) {
            List<Action> actions =  SceneManager.getInstance(isapp).getActionByDeviceType(deviceType);
            // The third action's data is replaced with a fixed default. That value is the starting
            // data of the custom tile, which both light popups later overwrite.
            if(actions != null && actions.size() ==3) actions.get(2).setData("00-00-00-7F-00");
            actionModelList.addAll(actions);
        }else if(deviceInfo.getRctype().equals("2.4GDimmer1")){
            // 单通道灯光调节
            List<Action> actions = SceneManager.getInstance(isapp).getActionByDeviceType(deviceType);
            // 2.4GDimmer1 has no custom tile, so a three-entry list loses its third action.
            if(actions!=null&&actions.size()==3)
                actions.remove(2);
            actionModelList.addAll(actions);
        }
        else if(deviceInfo.getRctype().equals("TV") || deviceInfo.getRctype().equals("DVD")|| deviceInfo.getRctype().equals("IPTV")
                || deviceInfo.getRctype().equals("TVBOX") || deviceInfo.getRctype().equals("FAN")){
            List<Action> actions = SceneManager.getInstance(isapp).getActionByDeviceType(deviceType);
            if(actions != null){
                // For these rctypes the second entry is dropped from a list of two or three. For
                // example, [a, b, c] becomes [a, c] and [a, b] becomes [a].
                if(actions.size() == 3) {
                    actions.remove(1);
                }else if(actions.size() == 2) {
                    actions.remove(1);
                }
            }
            actionModelList.addAll(actions);
        }else {
            actionModelList.addAll(SceneManager.getInstance(isapp).getActionByDeviceType(deviceType));
        }
    }

    /**
     * Sets actionData and selectedAction for a chosen position. The branch is picked by device
     * type or rctype, and only the final branch takes the action's own data.
     */
    private void setActionData(int position) {
        int devictType = deviceInfo.getDevicetype();
        if(devictType == 61984){
            if (position == 0) {
                // Position 0 stores the fixed value "100". Any other position stores the encoded
                // tempTag.
                actionData = "100";
            } else {
                // A bare temperature below 99 is encoded as cool by adding 200, so the initial 23
                // becomes 223. An already encoded value is kept as it is.
                if(tempTag < 99){
                    tempTag += 200;
                }
                actionData = "" + tempTag;
            }
        }else if(deviceInfo.getRctype().equals("YWLIGHT") || deviceInfo.getRctype().equals("YWLIGHTCONTROL")){
            // The first two YW positions save empty data. No branch sets actionData for higher
            // positions, so the value left by the last popup or tap remains.
            if(position == 0 || position == 1){
                actionData = "";
            }
        }
        else if(devictType == 62322){
            // Type 62322 saves the device's room id instead of the action's data.
            actionData = "" + deviceInfo.getRoomId();
        }
        else if(devictType == 21){
            // Type 21 saves the current switch mask. Before any tap this is Integer.MAX_VALUE, set
            // in initView.
            actionData = String.valueOf(airSwitchActionAdapter.getIndex());
        }
        else if(deviceInfo.getDevicetype() == 61986){
            if (position == 0) {
                // The slider values, ratio 0 and brightness 10 until the user moves them.
                actionData = ywRatio + "," + ywBright;
            } else {
                actionData = "";
            }
        }
        else {
            //普通设备
            actionData = actionModelList.get(position).getData();
        }
        GLog.i(TAG, "--actionData:" + actionData);
        // Stored after the data is computed. saveAction reads it, and the slider listener leaves
        // actionData empty while position 1 is selected.
        selectedAction = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;

            case R.id.btn_sure:
                // saveAction reads selectedAction and actionData as they stand at this moment, so
                // the last control the user touched decides the data.
                saveAction();
                finish();
                break;

            // This is the confirm button of the air-conditioner popup. For KT the grid is redrawn
            // so the tiles show the new tempTag.
            case R.id.confirm:
                popupWindow.dismiss();
                if(deviceInfo.getRctype().equals("KT")){
                    dapter.notifyDataSetChanged();
                }
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.calibration:
                // Maps the scroll offset across the ruler onto 16 to 30 degrees. For example, maxX
                // 1400 and scrollX 700 give 16 + 0.5 × 14 = 23, stored as 223 in cool mode or 123
                // in hot mode.
                int maxX = ruler.getWidth() - calibration.getWidth();
                int temperature = (int) (16 + (float) calibration.getScrollX() / maxX * (30 - 16));
                showtemp.setText("" + temperature);
                if (isCool) {
                    tempTag = temperature + 200;
                } else {
                    tempTag = temperature + 100;
                }
                actionData = "" + tempTag;
                break;
            default:
                break;
        }
        // Returning false lets the scroll view still handle the touch and scroll the ruler.
        return false;
    }

    /**
     * Combines the selected action's id, name and command with the device's address, id, type and
     * version into a SceneAction, then adds it to mScene.
     */
    private void saveAction() {
        SceneAction model = new SceneAction();
        Action action = actionModelList.get(selectedAction);

        model.setDevMac(deviceInfo.getAddr());
        model.setActionId(action.getId());
        model.setSceneId(mScene.getId());
        model.setActionName(action.getName());
        model.setCmd(action.getCmd());
        model.setDevId(deviceInfo.getId());
        model.setDevType(deviceInfo.getDevicetype());
        model.setDevVer(deviceInfo.getVer());
        // actionData is saved rather than action.getData(), so popup, ruler, switch mask and
        // slider values reach the scene.
        model.setData(actionData);

        mScene.addAction(isapp, model, null);
        GLog.i("   actionData:"+actionData);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_successful), Toast.LENGTH_SHORT).show();
    }

    /**
     * Renders actionModelList. index is the highlighted position and defaults to 0, matching the
     * initial setActionData(0).
     */
    public class ActionAdapter extends BaseAdapter {

        private Context context;
        private ImageView gridBg;
        private TextView titleStr, temperatureStr;
        private ImageView lightCurrentColor;
        private int index;

        public ActionAdapter(Context mContext) {
            super();
            context = mContext;
        }

        @Override
        public int getCount() {
            return actionModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setClickBackgroud(int idx) {
            index = idx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, so nothing from convertView carries over
            // between positions.
            View view = LayoutInflater.from(context).inflate(R.layout.add_action_dialog_grid, null);
            gridBg = (ImageView) view.findViewById(R.id.grid_bg);
            titleStr = (TextView) view.findViewById(R.id.text);
            lightCurrentColor = (ImageView) view.findViewById(R.id.lightCurrentColor);
            temperatureStr = (TextView) view.findViewById(R.id.temperature);
            titleStr.setText(SystemUtil.getStringByName(context, actionModelList.get(position).getName()));
            if (deviceInfo.getRctype().equals("RGBLIGHT")) {
                // Positions 0 and 1 show their own icons. Later positions show the popup colour as
                // a background under a mask image.
                if (position > 1) {
                    lightCurrentColor.setBackgroundColor(rgbColor);
                    lightCurrentColor.setImageResource(R.drawable.zq_light_current_action_color_mask);
                } else {
                    lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList.get(position).getIcon()));
                }
            } else if (deviceInfo.getRctype().equals("YWLIGHT") || deviceInfo.getRctype().equals("YWLIGHTCONTROL")) {
                if (position > 1) {
                    lightCurrentColor.setBackgroundColor(ywColor);
                    lightCurrentColor.setImageResource(R.drawable.zq_light_current_action_color_mask);
                } else {
                    lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList.get(position).getIcon()));
                }
            }else if(deviceInfo.getRctype().equals("2.4GDimmer5")){
                if (position > 1) {
                    // The shared tile shows the colour of whichever popup was opened last, as
                    // recorded in statusPopWondows.
                    if(statusPopWondows == 1){
                        lightCurrentColor.setBackgroundColor(rgbColor);
                    }
                    else{
                        lightCurrentColor.setBackgroundColor(ywColor);
                    }
                    lightCurrentColor.setImageResource(R.drawable.zq_light_current_action_color_mask);
                } else {
                    lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList.get(position).getIcon()));
                }
            } else if(deviceInfo.getRctype().equals("2.4GDimmer2")) {
                if (position > 1) {
                        lightCurrentColor.setBackgroundColor(ywColor);
                    lightCurrentColor.setImageResource(R.drawable.zq_light_current_action_color_mask);
                } else {
                    lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList.get(position).getIcon()));
                }
            } else if(deviceInfo.getRctype().equals("2.4GDimmer1")){
                // 单通道灯光调节
                lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList.get(position).getIcon()));
            }
            else if(deviceInfo.getRctype().equals("KT")){
                // For KT every tile after the first shows the temperature decoded from tempTag.
                // For example, 223 and 123 both show 23 ℃, and an unencoded 23 stays 23.
                if(position > 0){
                    lightCurrentColor.setTag(tempTag);
                    int tmp = tempTag;
                    if(tmp > 200){
                        tmp = tmp - 200;
                    } else{
                        if(tmp > 100){
                            tmp = tmp - 100;
                        }
                    }
                    titleStr.setText(tmp  +" ℃" );
                    temperatureStr.setText(tmp  +" ℃" );
                    temperatureStr.setVisibility(View.VISIBLE);
                }
                lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList.get(position).getIcon()));
            } else {
                lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList.get(position).getIcon()));
            }

            // Here index is a position, unlike the bitmask that AirSwitchActionAdapter keeps.
            if (position ==index) {
                gridBg.setVisibility(View.VISIBLE);
            } else {
                gridBg.setVisibility(View.INVISIBLE);
            }

            // For CURTAIN the second tile is hidden but still counted, so the positions of later
            // tiles do not shift.
            if(deviceInfo.getRctype().equals("CURTAIN")&&position==1){
                view.setVisibility(View.GONE);
            }
            return view;
        }

    }

    /**
     * Updates actionData first, then moves the highlight and redraws every tile.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setActionData(position);
            dapter.setClickBackgroud(position);
            dapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the colour popup below the dialog body and selects tile 2 at once. When the popup
     * closes, its data and colour become actionData and rgbColor and are written into action 2.
     */
    private void showRGBLightWindow() {
        parent = (RelativeLayout) findViewById(R.id.flipper_tip_dialog);
        int[] location = new int[2];
        // 重要的地方，获取控件的位置坐标，在放到指定的位置
        parent.getLocationOnScreen(location);
        int parent_height = parent.getHeight();
        WindowManager wm = getWindowManager();
        int height = wm.getDefaultDisplay().getHeight();
        // The gap is the distance from the bottom of the dialog layout to the bottom of the
        // display, and it is passed to show(). For example, display height 1920, layout top 600
        // and height 900 give 420.
        int gap = height - location[1] - parent_height;
        final RGBLightPopWindow rgbLightPopWindow = new RGBLightPopWindow(this, deviceInfo);
        rgbLightPopWindow.show(gap);
        rgbLightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (deviceInfo.getRctype().equals("RGBLIGHT")) {
                    actionData = rgbLightPopWindow.getActionData();
                    rgbColor = rgbLightPopWindow.getsetColor();
                }
                else if(deviceInfo.getRctype().equals("2.4GDimmer5")){// 2.4G灯光调节器5通道
                    actionData = rgbLightPopWindow.getActionData();
                    rgbColor = rgbLightPopWindow.getsetColor();
                }

                // The popup result is also stored in action 2. Later taps on that tile reach
                // setActionData's final branch, which copies getData(), so they reuse it.
                actionModelList.get(2).setData(actionData);
                // Paints the visible child directly and then redraws the grid. getChildAt counts
                // visible children, so this is grid position 2 while the grid is scrolled to its
                // top.
                gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(rgbColor);
                dapter.notifyDataSetChanged();
            }
        });
        // Tile 2 is selected before the popup returns anything, and onDismiss then overwrites
        // actionData.
        setActionData(2);
        dapter.setClickBackgroud(2);
        dapter.notifyDataSetChanged();

    }

    /**
     * Works like showRGBLightWindow but uses the YW popup and feeds ywColor instead of rgbColor.
     */
    private void showYwLightWindow() {
        parent = (RelativeLayout) findViewById(R.id.flipper_tip_dialog);
        int[] location = new int[2];
        // 重要的地方，获取控件的位置坐标，在放到指定的位置
        parent.getLocationOnScreen(location);
        int parent_height = parent.getHeight();
        WindowManager wm = getWindowManager();
        int height = wm.getDefaultDisplay().getHeight();
        int gap = height - location[1] - parent_height;
        final YWLightPopWindow ywLightPopWindow = new YWLightPopWindow(this, deviceInfo);
        ywLightPopWindow.show(gap);
        ywLightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (deviceInfo.getRctype().equals("YWLIGHT") || deviceInfo.getRctype().equals("YWLIGHTCONTROL")) {
                    actionData = ywLightPopWindow.getActionData();
                    ywColor = ywLightPopWindow.getsetColor();
                }else if(deviceInfo.getRctype().equals("2.4GDimmer5") ||  deviceInfo.getRctype().equals("2.4GDimmer2")){// 2.4G灯光调节器
                    actionData = ywLightPopWindow.getActionData();
                    ywColor = ywLightPopWindow.getsetColor();
                }
                actionModelList.get(2).setData(actionData);
                gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(ywColor);
                dapter.notifyDataSetChanged();

            }
        });
        // For the YWLIGHT rctypes, setActionData(2) leaves actionData unchanged, so the previous
        // value stands until the popup closes.
        setActionData(2);
        dapter.setClickBackgroud(2);
        dapter.notifyDataSetChanged();
    }

    /**
     * One tile per switch label. index is a bitmask in which bit n marks switch n as selected.
     */
    public class AirSwitchActionAdapter extends BaseAdapter {
        private Context context;
        private DeviceInfo deviceInfo;
        private String[] names;
        private int size = 0;
        private int index;

        public AirSwitchActionAdapter(Context mContext, DeviceInfo deviceInfo) {
            super();
            context = mContext;
            this.deviceInfo = deviceInfo;
            names = deviceInfo.getName().split("&&");
            // The first label is skipped, so getView shows names[position + 1].
            size = names.length - 1;
        }

        @Override
        public int getCount() {
            return  size;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setClickBackgroud(int idx) {
            index = idx;
        }

        public int getIndex(){
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold;
            // Views are reused through a ViewHold tag, so every call sets the title, icon and
            // highlight again.
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(context).inflate(R.layout.add_action_dialog_grid, null);
                viewHold.view = convertView;
                viewHold.gridBg = (ImageView) convertView.findViewById(R.id.grid_bg);
                viewHold.titleStr = (TextView) convertView.findViewById(R.id.text);
                viewHold.lightCurrentColor = (ImageView) convertView.findViewById(R.id.lightCurrentColor);
                viewHold.temperatureStr = (TextView) convertView.findViewById(R.id.temperature);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            viewHold.titleStr.setText(names[position+1]);
            viewHold.lightCurrentColor.setImageResource(R.drawable.zq_scene_control_close);
            // A tile is highlighted when its bit is set. For example, index 5 (binary 101)
            // highlights positions 0 and 2.
            if((int)Math.pow(2, position) == ((int)Math.pow(2, position)&index)){
                viewHold.gridBg.setVisibility(View.VISIBLE);
            }else{
                viewHold.gridBg.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
        private class ViewHold {
            public View view;
            public ImageView gridBg;
            public TextView titleStr;
            public ImageView lightCurrentColor;
            public TextView temperatureStr;
        }
    }

    /**
     * Opens the air-conditioner popup with a scrollable ruler and cool and hot radios, and selects
     * tile 1. The ruler is scrolled to the current temperature.
     */
    public void showAirPopWindow() {
        popLayout = (LayoutInflater.from(AddActionDialog.this)).inflate(R.layout.scene_air_pop, null);
        parent = (RelativeLayout) findViewById(R.id.flipper_tip_dialog);
        int[] location = new int[2];
        // 重要的地方，获取控件的位置坐标，在放到指定的位置
        parent.getLocationOnScreen(location);
        int parent_height = parent.getHeight();
        WindowManager wm = getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int gap = height - location[1] - parent_height;
        // Full screen width, height wrapped to content, and focusable so it takes input.
        popupWindow = new PopupWindow(popLayout, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 添加这句话，以至于PopupWindow可以点击内部响应，并且外部点击该窗口会消失
        popupWindow.setAnimationStyle(R.style.popuStyle);
        ruler = (ImageView) popLayout.findViewById(R.id.ruler);
        popupWindow.showAtLocation(popLayout, Gravity.BOTTOM, 0, -gap);
        confirm = (Button) popLayout.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        calibration = (HorizontalScrollView) popLayout.findViewById(R.id.calibration);
        // tempTag % 100 recovers the degrees from either encoding. For example, 223 and 123 both
        // give 23, and a bare 23 stays 23.
        int tmp = tempTag % 100;
        showtemp = (TextView) popLayout.findViewById(R.id.showTemp);
        showtemp.setText("" +tmp);
        BtnCool = (RadioButton) popLayout.findViewById(R.id.radio_cool);
        BtnHot = (RadioButton) popLayout.findViewById(R.id.radio_hot);
        BtnCool.setOnCheckedChangeListener(this);
        BtnHot.setOnCheckedChangeListener(this);
        // The listeners are attached and showtemp already holds the degrees at this point. If
        // setChecked(true) changes the state, it fires onCheckedChanged, which parses showtemp and
        // re-encodes tempTag as cool.
        BtnCool.setChecked(true);
        calibration.setOnTouchListener(this);
        // Tile 1 is selected. For device type 61984 this stores the encoded tempTag in actionData.
        setActionData(1);
        dapter.setClickBackgroud(1);
        dapter.notifyDataSetChanged();
        // Scrolling is deferred 100 ms so the ruler and scroll view are laid out and report real
        // widths. The offset is (tmp − 16) / 14 of the scroll range, so 23 scrolls halfway.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                calibration.scrollTo((int) (((tmp - 16) / 14.0f) * (ruler.getWidth() - calibration.getWidth())) + 1, 0);
            }
        }, 100);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked radio acts. The degrees come from showtemp, so switching mode
        // keeps the temperature: 23 becomes 223 for cool or 123 for hot.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_cool:
                    tempTag =Integer.parseInt( showtemp.getText().toString() )+200;
                    isCool = true;
                    break;
                case R.id.radio_hot:
                    tempTag =Integer.parseInt( showtemp.getText().toString() )+100;
                    isCool = false;
                    break;
                default:
                    break;
            }
            actionData = "" + tempTag;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources make the activity close without an exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Handles both sliders of type 61986. It stores their values, builds "ratio,brightness" data
     * and sends each change to the device as a live preview.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouch = false;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouch = true;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(isUserTouch){

                switch (seekBar.getId()) {
                    case R.id.ywRatioseekBar:
                        ywRatio = progress;
                        break;
                    case R.id.ywBrightSeekBar:
                        ywBright = progress;
                        break;
                    default:
                        break;
                }
                // While tile 1 is selected the sliders leave the saved data empty. Otherwise the
                // pair is saved as "ratio,brightness", for example "40,80".
                if(selectedAction == 1) {
                    actionData = "";
                }else{
                    actionData = ywRatio + "," + ywBright;
                    GLog.i("  ywRatio:"+ywRatio+"    ywBright:"+ywBright);
                    // The gateway is looked up on every change. When none is found, DeviceFactory
                    // receives a null address.
                    Device gw = RoomManager.getInstance(AddActionDialog.this).searchGatewayByDeviceId(deviceInfo.getId());
                    String gws = null;
                    if (gw != null) {
                        gws = gw.getAddr();
                    }
                    IDevice iDevice = DeviceFactory.buildDevice(deviceInfo, gws);
                    GLog.i("  iDevice:"+iDevice);
                    if (iDevice != null) {
                        // Only a CellingLampMulti device receives the preview, and other device
                        // objects are left alone.
                        if (iDevice instanceof CellingLampMulti) {
                            GLog.i("  ywRatio:"+ywRatio+"    ywBright:"+ywBright);
                            ((CellingLampMulti) iDevice).setColor(ywRatio, ywBright);
                        }
                    }
                }
            }
        }
    };

}
