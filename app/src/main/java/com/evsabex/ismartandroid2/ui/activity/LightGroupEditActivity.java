/*
 * Lets the user build or edit a group of lights of one kind, chosen from the LIGHT devices of
 * every room. onCreate reads the group being edited (if any) from the intent, and processDevice
 * sorts all lights into three status lists with current members pre-checked. The pager adapter
 * hands each list to one of three fragment pages, and the radio buttons and page changes keep each
 * other in step. saveLightGroup reads the checked entries back from the fragments, picks a group
 * type and saves asynchronously. The storage callbacks report through mHandler, which opens the
 * control screen for that type and finishes.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the fragments' callback through onSure, which keeps checked devices confined to a
 * single page.
 */
public class LightGroupEditActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
    ViewPager.OnPageChangeListener ,LightGroupFragment.DialogInterface{

    private ViewPager viewPager;

    private LightGroupFragment rgbywFragment;

    private LightGroupFragment rgbFragment;

    private LightGroupFragment yellFragment;

    private RadioButton rgbywRadioBtn;

    private RadioButton colorRadioBtn;

    private RadioButton yellowRadioBtn;

    /**
     * Status entries for "RGBLIGHT" devices, handed to page 1's fragment.
     */
    private List<LightDeviceStatus> rgbDeviceList;

    /**
     * Status entries for "2.4GDimmer5" devices, handed to page 0's fragment.
     */
    private List<LightDeviceStatus> rgbYwDeviceList;

    /**
     * Status entries for the yellow-light types, handed to page 2's fragment.
     */
    private List<LightDeviceStatus> yellDeviceList;

    /**
     * Room that a new group is added to; it is only used when deviceModel was null at save time.
     */
    private Room selectRoom;

    private String lightGroupName;

    private ProgressDialog progressDialog;

    /**
     * Group being edited, or null for a new one until saveLightGroup creates it.
     */
    private DeviceGroup deviceModel;

    /**
     * Group type at the time the screen opened, null for a new group; compared with groupType to
     * choose the result code.
     */
    private String oldType;

    /**
     * Written by saveLightGroup and read by mHandler on SUCCESS to pick the next screen.
     */
    private String groupType = null;

    /**
     * Message codes that the save callbacks post to mHandler.
     */
    private static final int SUCCESS = 1;

    private static final int FAILED = 2;

    /**
     * Stays true until a radio button first becomes checked, which limits onWindowFocusChanged's
     * choice of the starting page to that earlier period.
     */
    private boolean isFirstIn = true;

    /**
     * Pairs a light with whether it is ticked on its page.
     */
    public static class LightDeviceStatus {
        public boolean isChecked;

        public Device deviceModel;
    }

    /**
     * Fixed three pages, where position 0, 1 and 2 are both the list index and the type passed to
     * setArgs. Each getItem also stores the fragment in a field, which saveLightGroup,
     * onPageSelected and onSure then read.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            GLog.i("stefan", position + "");
            switch (position) {
            case 0:
                rgbywFragment = new LightGroupFragment();
                rgbywFragment.setArgs(rgbYwDeviceList, 0);
                rgbywFragment.registerInterface(LightGroupEditActivity.this);
                return rgbywFragment;
            case 1:
                rgbFragment = new LightGroupFragment();
                rgbFragment.setArgs(rgbDeviceList, 1);
                rgbFragment.registerInterface(LightGroupEditActivity.this);
                return rgbFragment;
            case 2:
                yellFragment = new LightGroupFragment();
                yellFragment.setArgs(yellDeviceList, 2);
                yellFragment.registerInterface(LightGroupEditActivity.this);
                return yellFragment;
            }
            // Reached only for a position outside 0..2; it builds page 0 again.
            rgbywFragment = new LightGroupFragment();
            rgbywFragment.setArgs(rgbYwDeviceList, 0);
            rgbywFragment.registerInterface(LightGroupEditActivity.this);
            return rgbywFragment;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pages are not restored: getItem builds them again with their lists and sets the fields.
        super.onCreate(null);
        setContentView(R.layout.activity_light_group_edit);
        ((TextView) findViewById(R.id.title)).setText(R.string.edit_light_group);

        // 得到传递过来的数据
        Bundle bundle = this.getIntent().getExtras();
        // A null "deviceinfo" means a new group; getExtras is assumed to be non-null.
        deviceModel = (DeviceGroup) bundle.getSerializable("deviceinfo");

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        ImageButton btn_backBtn = (ImageButton) findViewById(R.id.backBtn);
        btn_backBtn.setOnClickListener(this);

        Button btn_editBtn = (Button) findViewById(R.id.editBtn);
        btn_editBtn.setText(R.string.complete);
        btn_editBtn.setOnClickListener(this);

        rgbywRadioBtn = (RadioButton) findViewById(R.id.radio_rgbyw);
        rgbywRadioBtn.setOnCheckedChangeListener(this);

        colorRadioBtn = (RadioButton) findViewById(R.id.radio_color);
        colorRadioBtn.setOnCheckedChangeListener(this);

        yellowRadioBtn = (RadioButton) findViewById(R.id.radio_yellow);
        yellowRadioBtn.setOnCheckedChangeListener(this);

        // Room id comes from the "selectRooms" int extra.
        selectRoom = RoomManager.getInstance(this).getRoomById(bundle.getInt("selectRooms"));
        rgbYwDeviceList = new ArrayList<LightDeviceStatus>();
        rgbDeviceList = new ArrayList<LightDeviceStatus>();
        yellDeviceList = new ArrayList<LightDeviceStatus>();
        // An existing group keeps its current type for the later comparison. A new group takes its
        // name from the extras, and setChecked here fires onCheckedChanged at once, which clears
        // isFirstIn.
        if (deviceModel != null) {
            oldType = deviceModel.getRctype();
        } else {
            lightGroupName = bundle.getString("deviceName");
            rgbywRadioBtn.setChecked(true);
            GLog.i("LightGroupEditActivity", "NEW RGB light Group");
        }

        // Must run before setAdapter so the lists are filled when getItem hands them to the
        // fragments.
        processDevice();

        viewPager.setOffscreenPageLimit(2); // all three pages are built, whichever one the pager starts on
        viewPager.setAdapter(mFragmentPagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Returning null lets the inflater create every view itself.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }

    /**
     * Marks as checked each light whose id matches a current group member, then files it under one
     * list by rctype; a light with any other rctype appears on no page. For example, a member with
     * rctype "2.4GDimmer2" lands in yellDeviceList already checked.
     */
    private void processDevice() {
        List<Device> allLight = new ArrayList<Device>();
        List<Room> rooms = RoomManager.getInstance(this).getRooms();
        for (Room room : rooms) {
            allLight.addAll(room.getDeviceByType(this, "LIGHT"));
        }
        List<Device> selectedLight = new ArrayList<Device>();
        if (deviceModel != null) {
            List<Device> mems = deviceModel.getMembers(this);
            if (mems != null) {
                selectedLight.addAll(mems);
            }
        }
        for (Device deviceModel : allLight) {
            LightDeviceStatus status = new LightDeviceStatus();
            status.deviceModel = deviceModel;
            status.isChecked = false;
            for (Device model : selectedLight) {
                if (deviceModel.getId() == model.getId()) {
                    status.isChecked = true;
                    break;
                }
            }
            // RGB灯带
            if (deviceModel.getRctype().equals("RGBLIGHT")) {
                rgbDeviceList.add(status);
                continue;
            }
            // 黄灯
            if (deviceModel.getRctype().equals("YWLIGHT") || deviceModel.getRctype().equals("YWLIGHTCONTROL")
                || deviceModel.getRctype().equals("2.4GDimmer2")) {
                yellDeviceList.add(status);
                continue;
            }
            // RGB黄灯
            if (deviceModel.getRctype().equals("2.4GDimmer5")) {
                rgbYwDeviceList.add(status);
                continue;
            }
        }
    }

    /**
     * Runs after the window is shown. While isFirstIn holds, it opens the RGB page if any RGB
     * member is checked, otherwise the yellow page if any yellow member is checked, otherwise the
     * RGBYW page. Checking the radio clears isFirstIn, so this choice is made once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GLog.i("stefan", hasFocus + "onWindowFocusChanged");
        if (isFirstIn) {
            if (getCheckedCount(rgbDeviceList) > 0) {
                colorRadioBtn.setChecked(true);
            } else {
                if (getCheckedCount(yellDeviceList) > 0) {
                    yellowRadioBtn.setChecked(true);
                } else {
                    rgbywRadioBtn.setChecked(true);
                }
            }
        }
    }

    /**
     * Counts ticked entries; an empty list gives 0.
     */
    public int getCheckedCount(List<LightDeviceStatus> deviceModelList) {
        int count = 0;
        for (LightDeviceStatus lightDeviceStatus : deviceModelList) {
            if (lightDeviceStatus.isChecked) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            finish();
            break;
        case R.id.editBtn:
            saveLightGroup();
            break;
        }
    }

    /**
     * Reads the RGB page first and then the yellow page, so the last page with ticks sets
     * groupType. The RGBYW page is read only when neither of those had any ticks.
     */
    private void saveLightGroup() {
        // Reset so the type from an earlier attempt does not carry into this one.
        groupType = null;
        final List<Device> list = new ArrayList<Device>();
        if (rgbFragment != null) {
            for (LightDeviceStatus rgbLightDeviceStatus : rgbFragment.getDeviceModelList()) {
                if (rgbLightDeviceStatus.isChecked) {
                    groupType = "RGBLIGHT_GROUP";
                    list.add(rgbLightDeviceStatus.deviceModel);
                }
            }
        }

        if (yellFragment != null) {
            for (LightDeviceStatus yellowLightDeviceStatus : yellFragment.getDeviceModelList()) {
                if (yellowLightDeviceStatus.isChecked) {
                    groupType = "YWLIGHT_GROUP";
                    list.add(yellowLightDeviceStatus.deviceModel);
                }
            }
        }
        if (groupType == null) {
            for (LightDeviceStatus rgbYwLightDeviceStatus : rgbywFragment.getDeviceModelList()) {
                if (rgbYwLightDeviceStatus.isChecked) {
                    groupType = "RT_DIMMER5_GROUP";
                    list.add(rgbYwLightDeviceStatus.deviceModel);
                }
            }
        }

        // Nothing ticked: warn and return before any dialog or storage work.
        if (list.size() == 0) {
            Toast.makeText(this, R.string.light_group_can_not_be_null, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is built once and reused across repeated save attempts.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle(R.string.save_data_now);
        }
        progressDialog.show();
        // The address is derived from the chosen type; only the new-group branch uses it.
        String address = getIRAddress(groupType);

        // A new group is added to the room first, and its members are saved only inside that
        // callback, so members are never written for a group that failed to store.
        if (deviceModel == null) {
            deviceModel = new DeviceGroup(lightGroupName, PerformSceneActivity.LIGHT_GROUP, 0, address);
            deviceModel.setRctype(groupType);
            selectRoom.addDevice(this, deviceModel,new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device device, Exception e) {
                    // A group that was not stored is dropped, so the next save creates it again.
                    if(e != null){
                        deviceModel = null;
                        mHandler.sendEmptyMessage(FAILED);
                        return;
                    }
                    deviceModel.save(LightGroupEditActivity.this, list,new DataModifyHandler<DeviceGroup>() {
                        @Override
                        public void onResult(DeviceGroup group, Exception e) {
                            if(e != null){
                                mHandler.sendEmptyMessage(FAILED);
                                return;
                            }
                            mHandler.sendEmptyMessage(SUCCESS);
                        }
                    });
                }
            });
        } else {
            // An existing group gets its new type. The update call passes no handler, so its
            // outcome is not awaited before the members are saved.
            deviceModel.setRctype(groupType);
            deviceModel.update(LightGroupEditActivity.this, null);
            deviceModel.save(LightGroupEditActivity.this, list,new DataModifyHandler<DeviceGroup>() {
                @Override
                public void onResult(DeviceGroup group, Exception e) {
                    if(e == null){
                        mHandler.sendEmptyMessage(SUCCESS);
                    }else {
                        mHandler.sendEmptyMessage(FAILED);
                    }
                }
            });
        }
    }
    /**
     * Save callbacks only post codes here, and all dialog, toast and navigation work runs on the
     * thread that created this handler. On SUCCESS it passes the group as "deviceinfo" to the
     * control screen for its type. Editing an RGBLIGHT_GROUP into a YWLIGHT_GROUP, for example,
     * opens YWLightActivity and returns result 1.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceinfo", deviceModel);
                intent.putExtras(bundle);
                // Any type other than these two goes to the yellow-light screen.
                if (groupType.equals("RGBLIGHT_GROUP")) {
                    intent.setClass(LightGroupEditActivity.this, RGBLightActivity.class);
                } else if (groupType.equals("RT_DIMMER5_GROUP")) {
                    intent.setClass(LightGroupEditActivity.this, RGBYWLightControlActivity.class);
                } else {
                    intent.setClass(LightGroupEditActivity.this, YWLightActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Result 0 means the type is unchanged. A new group has a null oldType, so it
                // always returns 1.
                if (groupType.equals(oldType)) {
                    setResult(0);
                } else {
                    setResult(1);
                }
                finish();
                break;
            // On failure the screen stays open with the user's choices intact, so saving can be
            // retried.
            case FAILED:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(LightGroupEditActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                break;
            }

        };

    };
    /**
     * Only a radio becoming checked moves the pager. onPageSelected checks the radio in turn, and
     * checking one that is already checked fires no further change, so the two do not loop.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        GLog.i("stefan", buttonView.getId() + "");
        if (isChecked) {
            isFirstIn = false;
            switch (buttonView.getId()) {
            case R.id.radio_rgbyw:
                viewPager.setCurrentItem(0);
                break;

            case R.id.radio_color:
                viewPager.setCurrentItem(1);
                break;
            case R.id.radio_yellow:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        GLog.v("LightGroupEditActivity", "positionOffset:" + positionOffset + " position:" + position + " positionOffsetPixels:" + positionOffsetPixels);
    }

    /**
     * Stops at the first ticked entry; an empty list gives false.
     */
    private boolean isHaveChoosed(List<LightDeviceStatus> list) {
        boolean isHaveChoosed = false;
        for (LightDeviceStatus status : list) {
            if (status.isChecked) {
                isHaveChoosed = true;
                break;
            }
        }
        return isHaveChoosed;
    }

    /**
     * On arriving at a page, that page's fragment is made non-clickable if another page already
     * has ticks. Other pages' fragments may not exist yet, hence the null checks, before the
     * matching radio is checked.
     */
    @Override
    public void onPageSelected(int position) {
        GLog.i("stefan", position + "onPageSelected");
        switch (position) {
        case 0:
            if (rgbFragment != null) {
                if (isHaveChoosed(rgbFragment.getDeviceModelList())) {
                    rgbywFragment.setClickable(false);
                }
            }
            if (yellFragment != null) {
                if (isHaveChoosed(yellFragment.getDeviceModelList())) {
                    rgbywFragment.setClickable(false);
                }
            }
            rgbywRadioBtn.setChecked(true);
            break;
        case 1:
            if (rgbywFragment != null) {
                if (isHaveChoosed(rgbywFragment.getDeviceModelList())) {
                    rgbFragment.setClickable(false);
                }
            }
            if (yellFragment != null) {
                if (isHaveChoosed(yellFragment.getDeviceModelList())) {
                    rgbFragment.setClickable(false);
                }
            }
            colorRadioBtn.setChecked(true);
            break;
        case 2:
            if (rgbFragment != null) {
                if (isHaveChoosed(rgbFragment.getDeviceModelList())) {
                    yellFragment.setClickable(false);
                }
            }
            if (rgbywFragment != null) {
                if (isHaveChoosed(rgbywFragment.getDeviceModelList())) {
                    yellFragment.setClickable(false);
                }
            }
            yellowRadioBtn.setChecked(true);
            break;
        }
    }

    /**
     * The type is the page index given to setArgs. That page becomes clickable again and the other
     * two pages lose their ticks, so checked devices stay on one page.
     */
    @Override
    public void onSure(int type) {
        switch (type) {
        case 0:
            rgbywFragment.setClickable(true);
            rgbFragment.clearAllChoosedDevice();
            yellFragment.clearAllChoosedDevice();
            break;
        case 1:
            rgbFragment.setClickable(true);
            yellFragment.clearAllChoosedDevice();
            rgbywFragment.clearAllChoosedDevice();
            break;
        case 2:
            yellFragment.setClickable(true);
            rgbFragment.clearAllChoosedDevice();
            rgbywFragment.clearAllChoosedDevice();
            break;
        }
    }

    /**
     * A cancel leaves the page non-clickable and all ticks unchanged.
     */
    @Override
    public void onCancled(int type) {

    }

    /**
     * Builds "IR-<type>-<n>". When no device of that type exists, n is 0. Otherwise n is the
     * numeric last dash-separated part of the last listed device's address plus one, so
     * "IR-RGBLIGHT_GROUP-4" gives "IR-RGBLIGHT_GROUP-5". A non-numeric suffix makes
     * Integer.valueOf throw NumberFormatException.
     */
    private String getIRAddress(String devicetype){
        List<Device> irdevices = RoomManager.getInstance(this).getDeviceByType(devicetype);
        String deviceAddress;
        if(irdevices.size() == 0){
            deviceAddress = "IR-"+devicetype+"-"+0;
        }else{
            String[] part = irdevices.get(irdevices.size()-1).getAddr().split("-");
            String suffix = part[part.length-1];
            int num = Integer.valueOf(suffix);
            num++;
            deviceAddress = "IR-"+devicetype+"-"+num;

        }
        return deviceAddress;
    }
}
