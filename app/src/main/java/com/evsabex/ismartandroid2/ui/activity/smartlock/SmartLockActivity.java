/*
 * Shows a smart lock passed as a serialized Device: the user id names stored for its address,
 * added or renamed by a dialog and deleted by a long press, plus a linkage picker fed from two
 * local tables. loadUsers fetches asynchronously and refills mUsers and the rows together on the
 * UI thread, so a long-pressed position indexes mUsers. The list is reloaded after a delete
 * reports back and whenever the add dialog is dismissed, whether or not it saved.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.widge.AddUserIdNameDialog;
import com.evsabex.ismartandroid2.ui.widge.LockLinkageConfigDialog;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A smart lock (extra deviceinfo): the names of its user ids (add or rename through
 * AddUserIdNameDialog, delete by a long press) and the pick of one of its linkages.
 */
public class SmartLockActivity extends Activity implements View.OnClickListener, DialogInterface.OnDismissListener {
    private Device mDevice;
    private ListView mUserList;
    private TextView mLinkageText;
    private final List<UserIdNameModel> mUsers = new ArrayList<UserIdNameModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock);
        mDevice = (Device) getIntent().getSerializableExtra("deviceinfo");
        ((TextView) findViewById(R.id.title)).setText(mDevice.getName());
        mUserList = (ListView) findViewById(R.id.user_list);
        mLinkageText = (TextView) findViewById(R.id.linkage_text);
        findViewById(R.id.addBtn).setOnClickListener(this);
        findViewById(R.id.linkage_btn).setOnClickListener(this);
        mUserList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete result is not checked: the list is reloaded on success and on error
                // alike, showing what the store now holds.
                DeviceManager.getInstance().deleteSmartLockUserIdName(mUsers.get(position), new DataModifyHandler<UserIdNameModel>() {
                    @Override
                    public void onResult(UserIdNameModel data, Exception e) {
                        loadUsers();
                    }
                });
                // Returning true consumes the long press, so no item click follows.
                return true;
            }
        });
        loadUsers();
    }

    public void back(View view) {
        finish();
    }

    public void history(View view) {
        // The history screen is opened with no extras.
        startActivity(new Intent(this, SmartLockAlarmHistoryActivity.class));
    }

    private void loadUsers() {
        // The fetch is keyed by the lock's address, not its id; the result is handled on the UI
        // thread because the adapter and mUsers are changed together there.
        DeviceManager.getInstance().getAllSmartLockUserIDByDeviceAddr(mDevice.getAddr(), new DataModifyHandler<List<UserIdNameModel>>() {
            @Override
            public void onResult(final List<UserIdNameModel> list, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before adding keeps mUsers the same length and order as the
                        // rows built below.
                        mUsers.clear();
                        mUsers.addAll(list);
                        List<String> rows = new ArrayList<String>();
                        for (UserIdNameModel u : list) {
                            // Each row is the lock user id, two spaces and the stored name.
                            rows.add(u.getLockUserId() + "  " + u.getUserName());
                        }
                        mUserList.setAdapter(new ArrayAdapter<String>(SmartLockActivity.this, android.R.layout.simple_list_item_1, rows));
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addBtn) {
            AddUserIdNameDialog dialog = new AddUserIdNameDialog(this);
            dialog.setData(mDevice.getAddr());
            // This activity is the dismiss listener, so its onDismiss reloads the list.
            dialog.setOnDismissListener(this);
            dialog.show();
        } else {
            // Linkages are read from the tables again on each tap.
            final LockLinkageConfigDialog dialog = new LockLinkageConfigDialog(this, getLinkages());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    SmartLockLinkageVo vo = dialog.getSelectSmartLockLinkage();
                    // A dismiss without a pick leaves the label unchanged; otherwise it shows the
                    // helper's start and end times joined by a dash.
                    if (vo != null) {
                        mLinkageText.setText(vo.getSmartLockMagicHelper().getStartTime() + "-" + vo.getSmartLockMagicHelper().getEndTime());
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        loadUsers();
    }

    /**
     * The lock's magic helpers that run a scene, each with its config items.
     */
    private List<SmartLockLinkageVo> getLinkages() {
        // The empty braces make anonymous subclasses of the generic DAO, one per table.
        AbstractDao<SmartLockMagicHelper> helpers = new AbstractDao<SmartLockMagicHelper>(this, "smartLockMagicHelper", SmartLockMagicHelper.class) {
        };
        AbstractDao<SmartLockMagicHelperItem> items = new AbstractDao<SmartLockMagicHelperItem>(this, "smartLockMagicHelperConfig", SmartLockMagicHelperItem.class) {
        };
        List<SmartLockLinkageVo> list = new ArrayList<SmartLockLinkageVo>();
        // Helpers are those whose SMARTLOCKId column equals the lock's device id, ordered by id;
        // each helper's items are those carrying its id, also ordered by id.
        for (SmartLockMagicHelper h : helpers.query("SMARTLOCKId=?", new String[]{"" + mDevice.getId()}, "id")) {
            List<SmartLockMagicHelperItem> config = items.query("smartLockMagicHelperId=?", new String[]{"" + h.getId()}, "id");
            // A helper with no items is left out, so it never appears in the picker.
            if (!config.isEmpty()) {
                list.add(new SmartLockLinkageVo(h, config));
            }
        }
        return list;
    }
}
