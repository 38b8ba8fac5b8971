/*
 * Dialog that gives a name to a smart-lock user ID on the device set through setData. Two text
 * watchers keep userId and userName trimmed as the user types. On OK an empty ID is rejected, then
 * a local query by device address and user name decides whether the name is free. A free name is
 * saved on the server through saveToServerAndDB, and after a true result queryAndAddDataToDBSyn
 * updates or inserts the local record keyed by device and lock user ID; the dialog closes once the
 * server replies.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;

public class AddUserIdNameDialog extends Dialog {
    private View view = null;
    private TextView okTv;
    private TextView cancleTv;
    private EditText userIdTv;
    private EditText userNameTv;
    private Context context;
    /**
     * Monitor used by queryAndAddDataToDBSyn, which waits on it until the DeviceManager callback
     * calls notify.
     */
    private byte[] lock = new byte[1];
    private String deviceAddr;
    /**
     * Start empty so the OK check works before anything is typed; afterTextChanged replaces them
     * with the trimmed text.
     */
    private String userId = "";
    private String userName = "";

    public AddUserIdNameDialog(Context context) {
        super(context, R.style.dialog_transparent);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.add_user_id_name_layout, null);

        setContentView(view);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        lp.dimAmount= 0.5f;
        // 90% of the display width, for example 648 px on a 720 px screen; a dimAmount of 0.5
        // half-darkens whatever is behind the dialog.
        lp.width = (int) (d.getWidth() * 0.9);

        getWindow().setAttributes(lp);

        initView();
    }


    /**
     * Must be called before OK is tapped; otherwise the model and the upload carry a null device
     * address.
     */
    public void setData(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }
    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initView() {
        userIdTv = (EditText)view.findViewById(R.id.lock_user_id);
        userNameTv = (EditText)view.findViewById(R.id.lock_user_name);
        cancleTv = (TextView)view.findViewById(R.id.cancle);
        okTv = (TextView)view.findViewById(R.id.ok);

        cancleTv.setOnClickListener(onClickListener);
        okTv.setOnClickListener(onClickListener);

        userIdTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userId = s.toString().trim();
            }
        });

        userNameTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userName = s.toString().trim();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok:
                    // The check runs on the trimmed value, so an ID made only of spaces counts as
                    // empty.
                    if (userId.length() == 0) {
                        SystemUtil.toast((Activity)context, R.string.lock_input_user_id, Toast.LENGTH_SHORT);
                        return;
                    }
                    final UserIdNameModel smartLockUserIdNameModel = new UserIdNameModel();
                    smartLockUserIdNameModel.setDeviceAddr(deviceAddr);
                    // Integer.valueOf normalises the ID, so "007" becomes "7"; input that is not a
                    // decimal int makes it throw NumberFormatException.
                    smartLockUserIdNameModel.setLockUserId("" + Integer.valueOf(userId));
                    smartLockUserIdNameModel.setUserName(userName);

                    byte[] lock = new byte[1];
                    synchronized (lock) {
                        // Looks up an existing entry for this device and user name; the clicking
                        // thread then waits on lock until onResult calls notify.
                        DeviceManager.getInstance().querySmartLockUserIdName(smartLockUserIdNameModel.getDeviceAddr(), smartLockUserIdNameModel.getUserName(), new DataModifyHandler<UserIdNameModel>() {
                            @Override
                            public void onResult(UserIdNameModel data,Exception ex) {
                                synchronized (lock) {
                                    // No match means the name is unused, so it is saved; a match
                                    // shows the rename toast and the dialog stays open.
                                    if (data == null) {
                                        saveToServerAndDB(smartLockUserIdNameModel);
                                    } else {
                                        SystemUtil.toast((Activity)context, R.string.rename, Toast.LENGTH_SHORT);
                                    }
                                    lock.notify();
                                }
                            }
                        });

                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.cancle:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Sends the device address, the normalised ID and the name to the server; the reply is JSON
     * with a boolean "result" and, when that is false, an "errno".
     */
    private void saveToServerAndDB(final UserIdNameModel smartLockUserIdNameModel) {
        RemoteDeviceControlService.getinstance().saveUserNameForLockId(deviceAddr, "" + Integer.valueOf(userId),
                userName, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String content) {
                        SystemUtil.toast((Activity)context, R.string.save_failed, Toast.LENGTH_SHORT);
                        dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        JSONObject jo = JSONObject.parseObject(content);
                        boolean result = jo.getBoolean("result");
                        if (result) {
                            // Only a true result touches the local database.
                            queryAndAddDataToDBSyn(smartLockUserIdNameModel);
                            SystemUtil.toast((Activity)context, R.string.save_successful, Toast.LENGTH_SHORT);
                        } else {
                            // 100004: session expired
                            if (jo.getIntValue("errno") == 100004) {
                                SystemUtil.toast((Activity)context, R.string.relogin, Toast.LENGTH_SHORT);
                            } else {
                                SystemUtil.toast((Activity)context, R.string.save_failed, Toast.LENGTH_SHORT);
                            }
                        }
                        dismiss();
                    }
                });
    }

    /**
     * Keeps one local row per device and lock user ID: an existing row gets the new name,
     * otherwise modelTmp is inserted. The calling thread waits on the lock field until the
     * callback has issued the write and called notify.
     */
    private void queryAndAddDataToDBSyn(final UserIdNameModel modelTmp) {
        synchronized (lock) {
            DeviceManager.getInstance().getSmartLockUserIDByUserId(modelTmp.getDeviceAddr(),
                    modelTmp.getLockUserId(), new DataModifyHandler<UserIdNameModel>() {
                        @Override
                        public void onResult(UserIdNameModel data,Exception ex) {
                            synchronized (lock) {
                                if (data == null) {
                                    DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(modelTmp, null);
                                } else {
                                    data.setUserName(modelTmp.getUserName());
                                    DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(data, null);
                                }

                                lock.notify();
                            }
                        }
                    });

            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
