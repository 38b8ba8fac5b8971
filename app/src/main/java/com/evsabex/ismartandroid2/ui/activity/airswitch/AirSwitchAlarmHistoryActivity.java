/*
 * Lists the alarm history of one air switch, found by the device address that actionStart puts in
 * the Intent. Each onResume clears the list and asks RemoteUserService for the history. A
 * successful reply is parsed with fastjson into AirSwitchAlarmHisitoryModel rows, labelled with
 * the device and room name looked up once through RoomManager. RecordAdapter draws the rows,
 * turning GMT timestamps into local date and time and alarm codes into text. The title-bar edit
 * button is reused as a clear button, which asks for confirmation and then sends a delete request;
 * on success the list is emptied.
 */
package com.evsabex.ismartandroid2.ui.activity.airswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.AirSwitchAlarmHisitoryModel;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AirSwitchAlarmHistoryActivity extends Activity implements View.OnClickListener {


    private ListView mListView;

    private List<AirSwitchAlarmHisitoryModel> mDataList;
    private RecordAdapter mAdapter;
    private TextView mNoDataTextView;
    private Button mEtButton;
    private int mScreenWidth;
    private String devAddr;
    /**
     * Extra key written by actionStart and read back in initData.
     */
    public static final String DEV_ADDR = "devAddr";

    /**
     * devAddr may be null; onResume then shows the empty view and sends no request.
     */
    public static void actionStart(Context context, String devAddr) {
        Intent intent = new Intent(context, AirSwitchAlarmHistoryActivity.class);
        intent.putExtra(DEV_ADDR, devAddr);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_switch_alarm_history);
        initView();
        initData();
        initListener();
    }

    private void initListener() {

        mEtButton.setOnClickListener(this);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.record_list);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.alarm_history);
        mNoDataTextView = (TextView) findViewById(R.id.tv_no_data);
        // The same editBtn hidden above is fetched again and made visible here, so it ends up
        // shown with the "clear" label.
        mEtButton = (Button) findViewById(R.id.editBtn);
        mEtButton.setVisibility(View.VISIBLE);
        mEtButton.setText(R.string.clear);
    }

    private void initData() {
        mDataList = new ArrayList<AirSwitchAlarmHisitoryModel>();
        mAdapter = new RecordAdapter();
        mListView.setAdapter(mAdapter);
        devAddr = this.getIntent().getStringExtra(DEV_ADDR);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width is kept only so that deleteDialog can size the confirmation dialog.
        mScreenWidth = dm.widthPixels;
    }

    public void back(View view) {
        finish();
    }

    /**
     * Runs on every return to the screen, so the history is fetched again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (devAddr == null) {
            mListView.setVisibility(View.GONE);
            mNoDataTextView.setVisibility(View.VISIBLE);
        } else {
            getHistory();
        }
    }

    private void getHistory() {
        // Emptying the list and telling the adapter first keeps old rows hidden while the new
        // request is in flight.
        mDataList.clear();
        mAdapter.notifyDataSetChanged();
        RemoteUserService.requestAirSwitchAlertHistory(devAddr, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                SystemUtil.toast(AirSwitchAlarmHistoryActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                GLog.i("devlog", content);
                com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(content);
                // getBoolean returns a Boolean that is unboxed into a primitive here, so a reply
                // without "result" throws a NullPointerException.
                boolean result = object.getBoolean("result");
                if (result) {
                    JSONArray vaule = object.getJSONArray("value");
                    if (vaule != null) {
                        String deviceName = "";
                        String roomName = "";
                        for (int j = 0; j < vaule.size(); j++) {
                            com.alibaba.fastjson.JSONObject hisitory = vaule.getJSONObject(j);
                            // Device and room are looked up only from the first entry, and every
                            // row reuses those names. If either lookup fails, the method returns
                            // with no rows added and the visibility update below is skipped.
                            if (j == 0) {
                                Device device = RoomManager.getInstance(AirSwitchAlarmHistoryActivity.this).searchDevice(hisitory.getString("deviceAddr"));
                                if (device == null) {
                                    return;
                                }
                                deviceName = device.getName();
                                Room room = RoomManager.getInstance(AirSwitchAlarmHistoryActivity.this).getRoomById(device.getRoomId());
                                if (room == null) {
                                    return;
                                }
                                roomName = room.getName();
                            }
                            AirSwitchAlarmHisitoryModel alarm = new AirSwitchAlarmHisitoryModel();
                            alarm.setAirSwitch(hisitory.getIntValue("airSwitch"));
                            alarm.setAlarmTime(hisitory.getString("alarmTime"));
                            alarm.setAlarmType(hisitory.getIntValue("alarmType"));
                            alarm.setSwitchStatus(hisitory.getIntValue("switchStatus"));
                            alarm.setId(hisitory.getString("id"));
                            alarm.setDeviceAddr(hisitory.getString("deviceAddr"));
                            alarm.setDevName(deviceName);
                            alarm.setRoom(roomName);
                            mDataList.add(alarm);
                        }
                        // The view changes are wrapped in runOnUiThread so they run on the UI
                        // thread, whichever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply whose "value" array is empty shows the empty view
                                // instead of the list.
                                if (mDataList.size() == 0) {
                                    mListView.setVisibility(View.GONE);
                                    mNoDataTextView.setVisibility(View.VISIBLE);
                                } else {
                                    mNoDataTextView.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                    }

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editBtn:

                clearHistory();
                break;
        }
    }

    private void clearHistory() {
        deleteDialog();
    }

    /**
     * Reads mDataList directly, so any change to that list only appears after
     * notifyDataSetChanged; getItemId gives 0 for every row.
     */
    public class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated only when none is recycled, and its children are cached in the
            // tag. The icon and the hidden hint are set once here because they are the same on
            // every row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AirSwitchAlarmHistoryActivity.this).inflate(R.layout.security_record_history_item, null);
                holder.img = (CustomeImageView) convertView.findViewById(R.id.record_type_img);
                holder.type = (TextView) convertView.findViewById(R.id.record_type);
                holder.room = (TextView) convertView.findViewById(R.id.record_room);
                holder.time = (TextView) convertView.findViewById(R.id.record_time);
                holder.date = (TextView) convertView.findViewById(R.id.record_date);
                holder.isNewImg = (CustomeImageView) convertView.findViewById(R.id.versionHint);
                holder.img.setImageResource(ImageUtil.getDeviceIconByType("SmartAirSwitch"));
                holder.isNewImg.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            AirSwitchAlarmHisitoryModel alarm = mDataList.get(position);
            GLog.i("devlog:devName", alarm.getDevName() + "airswitch:" + alarm.getAirSwitch());
            holder.type.setText(getAlarmType(alarm.getAlarmType(), alarm.getSwitchStatus()));
            // The alarm's airSwitch value picks which part of the "&&"-split device name is shown.
            holder.room.setText(getDevName(alarm.getAirSwitch(), alarm.getDevName()));


            // alarmTime is parsed as "yyyy-MM-dd HH:mm:ss z" in GMT and formatted again in the
            // default time zone, so 10:00:00 GMT shows as 18:00:00 on a GMT+8 device. If the
            // string does not parse, the exception is printed and the date and time views are left
            // unchanged.
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = format.parse(alarm.getAlarmTime());
                DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                // Splitting on spaces gives date, time and zone; the first two are shown and the
                // zone is dropped.
                String[] timeArr = localFormat.format(date).split(" ");
                if (timeArr.length > 1) {
                    holder.time.setText(timeArr[1]);
                    holder.date.setText(timeArr[0]);
                } else {
                    holder.date.setText(timeArr[0]);
                    holder.time.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class ViewHolder {
            public CustomeImageView img;
            public TextView type;
            public TextView room;

            public TextView time;
            public TextView date;
            public CustomeImageView isNewImg;
        }
    }

    /**
     * A name with no "&&" is returned whole. Otherwise road indexes the split parts directly, so
     * for "Hall&&Light&&Fan" road 1 gives "Light" and road 0 gives "Hall". A road at or beyond the
     * number of parts throws ArrayIndexOutOfBoundsException.
     */
    private String getDevName(int road, String devName) {
        String[] name = devName.split("&&");
        if (name.length == 1) {
            return devName;
        }
        return name[road];
    }

    private void deleteDialog() {
        String shotTest = getString(R.string.are_you_sure_delete_airswitch_hisitory);
        ConfirmWaitDialog cwd = new ConfirmWaitDialog(this, shotTest, false,
                new ConfirmWaitDialog.OnConfirmWaitDialogListener() {
                    @Override
                    public void confirm(ConfirmWaitDialog dialog) {
                        // Deletes the history for devAddr, passing an empty string as the second
                        // argument.
                        RemoteUserService.deleteAirSwitchAlertHistory(devAddr, "", new AsyncHttpResponseHandler() {
                            @Override
                            public void onFailure(Throwable throwable, String s) {
                                SystemUtil.toast(AirSwitchAlarmHistoryActivity.this,
                                        R.string.save_to_server_failed,
                                        Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                // On success the list is cleared and the empty view shown; on
                                // failure the records stay.
                                com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(content);
                                // result is a Boolean, so if the reply has no "result" key,
                                // unboxing it in the if below throws.
                                Boolean result = object.getBoolean("result");
                                if (result) {
                                    mDataList.clear();
                                    SystemUtil.toast(AirSwitchAlarmHistoryActivity.this,
                                            R.string.success_delete,
                                            Toast.LENGTH_LONG);
                                } else {
                                    SystemUtil.toast(AirSwitchAlarmHistoryActivity.this,
                                            R.string.save_to_server_failed,
                                            Toast.LENGTH_LONG);
                                    // Returning here keeps the current rows and the list view as
                                    // they are after a refused delete.
                                    return;
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListView.setVisibility(View.GONE);
                                        mNoDataTextView.setVisibility(View.VISIBLE);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                        // The dialog closes as soon as the request is sent, not when the reply
                        // arrives.
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(ConfirmWaitDialog dialog) {
                        dialog.dismiss();
                    }


                }, R.style.dialog, mScreenWidth);
        cwd.show();
    }

    /**
     * Names starting with "ixdelor_" are looked up as a string resource of that name; any other
     * name is returned unchanged.
     */
    private String replaceString(String devName) {

        if (devName.startsWith("ixdelor_")) {
            return SystemUtil.getStringByName(this, devName);
        } else {
            return devName;
        }
    }

    /**
     * Maps an alarm code to its text. Code 0 is the only one that reads status: 1 gives the "open"
     * text and any other value the "close" text. Codes with no case, such as 10, return an empty
     * string, so that row's type text is blank.
     */
    private String getAlarmType(int type, int status) {

        String msgFormat = "";
        switch (type) {
            case 0:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_HUMAN_OPERATION_ALARM_CLOSE);
                if (status == 1) {
                    msgFormat = getString(R.string.AIR_SWITCH_FORMAT_HUMAN_OPERATION_ALARM_OPEN);
                }
                break;
            case 7:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_OVER_VOLTAGE_ALARM);
                break;
            case 12:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_UNDER_VOLTAFE_ALARM);
                break;
            case 1:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_SHORT_CIRCUIT_ALARM);
                break;
            case 2:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_SURGE_ALARM);
                break;
            case 3:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_OVERLOAD_ALARM);
                break;
            case 6:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_OVER_CURRENT_ALARM);
                break;
            case 5:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_ELECTRIC_LEAKAGE_ALARM);
                break;
            case 4:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_TEMPERATURE_ALARM);
                break;
            case 8:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_LEAKAGE_PROTECT_NORMAL);
                break;
            case 9:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_LEAKAGE_PROTECT_NO_NORMAL );
                break;
            case 11:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_FIR_ALARM);
                break;
            case 14:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_OVER_VOLTAFE_WARNING);
                break;
            case 13:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_UNDER_VOLTAFE_WARNING);
                break;
            case 16:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_CURRENT_WARNING);
                break;
            case 15:
                msgFormat = getString(R.string.AIR_SWITCH_FORMAT_ELECTRIC_LEAKAGE_WARNING);
                break;
            default:
                break;
        }

        return msgFormat;
    }


}
