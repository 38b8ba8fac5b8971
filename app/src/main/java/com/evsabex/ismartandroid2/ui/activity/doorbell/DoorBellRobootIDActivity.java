/*
 * Shows the robot IDs bound to one doorbell and lets the user reorder, add or delete them. The
 * doorbell MAC and a factory flag arrive as intent extras, and the flag selects the key and secret
 * used for every remote request. Each time the screen resumes, initList asks the remote service
 * for the bound IDs, rebuilds mRobootList from the JSON reply and hands it to the adapter on the
 * UI thread. The add button opens the search screen with the same MAC and flag, and a delete
 * raised by the adapter sends a delete request and then drops the matching row.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.RobootConfigModel;
import com.evsabex.ismartandroid2.ui.widge.DragSortController;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing DoorBellRobootListener lets the adapter pass row delete requests back to
 * onDeleteRobootID.
 */
public class DoorBellRobootIDActivity extends Activity implements View.OnClickListener, DoorBellRobootAdapter.DoorBellRobootListener {

    private DragSortListView mListView;
    private DoorBellRobootAdapter mAdapter;
    /**
     * The same list object is given to the adapter at creation and again through setData; initList
     * clears and refills it in place, and onDeleteRobootID searches it by cid.
     */
    private List<RobootConfigModel> mRobootList = new ArrayList<RobootConfigModel>();
    /**
     * Only initFactory sets mKey and mSecert, and only for factory 1000; for any other flag both
     * stay null and are still passed to the query and delete requests.
     */
    private String mKey;
    private String mSecert;
    private String mMac;
    private ImageButton mBackBt;
    private Button mEditBt;
    private StatusButton mAddBt;
    private TextView mTvTitle;
    private int mFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_door_bell_roboot_id);

        // The order matters: initDate attaches the adapter to mListView, which initView must find
        // first, and initListener registers on mAdapter, which initDate creates.
        initView();
        initDate();
        initListener();
    }

    private void initListener() {
        mBackBt.setOnClickListener(this);
        mAddBt.setOnClickListener(this);

        mAdapter.setRobootListener(this);
    }

    private void initDate() {
        Intent intent = getIntent();
        // actionStart always puts both extras; a launch without any extras would fail here because
        // getExtras() would return null.
        mMac = intent.getExtras().getString("MAC");
        // A missing flag reads as 0, which initFactory does not match, so no key or secret is
        // loaded.
        mFactory = intent.getIntExtra("FLAG_FACTORY", 0);
        // Runs before initList can be called from onResume, so the key and secret are in place for
        // the first query.
        initFactory(mFactory);

        mAdapter = new DoorBellRobootAdapter(this, mRobootList);
        mListView.setAdapter(mAdapter);

        // One controller serves as both the float view manager and the touch listener, so its
        // startDragPosition decides which touches start a drag; the adapter handles the drop.
        DragController dc = new DragController(mListView, mAdapter);
        mListView.setFloatViewManager(dc);
        mListView.setOnTouchListener(dc);
        mListView.setDropListener(mAdapter);
    }

    private void initFactory(int factroy) {
        Resources res = getResources();
        switch (factroy) {
            case 1000:
                // key and secret of the robot service are stored in the resource array
                String[] roboot = res.getStringArray(R.array.languang);
                mKey = roboot[0];
                mSecert = roboot[1];
                break;
        }
    }

    /**
     * Puts exactly the two extras that initDate reads back.
     */
    public static void actionStart(Context context, String mac, int flag) {
        Intent intent = new Intent(context, DoorBellRobootIDActivity.class);
        intent.putExtra("MAC", mac);
        intent.putExtra("FLAG_FACTORY", flag);
        context.startActivity(intent);
    }

    private void initView() {
        mBackBt = (ImageButton) findViewById(R.id.backBtn);
        mEditBt = (Button) findViewById(R.id.editBtn);
        mAddBt = (StatusButton) findViewById(R.id.addBtn);
        mTvTitle = (TextView) findViewById(R.id.title);
        mTvTitle.setText(R.string.title_robot_id);
        mListView = (DragSortListView) findViewById(R.id.lv_roboot);

        // This screen only adds, so the shared title bar shows the add button and hides the edit
        // button.
        mAddBt.setVisibility(View.VISIBLE);
        mEditBt.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.addBtn:
                // The MAC and factory flag are passed on unchanged, so the search screen loads the
                // same key and secret; when the user comes back, onResume reloads the list and
                // shows any newly configured ID.
                DoorBellRobootSelectActivity.actionStart(this, mMac, mFactory);
                break;
        }
    }

    private void initList() {
        // The reply is expected as a JSON object with a boolean "result" and, on success, a
        // "value" array of objects carrying "cid" and "mac".
        RemoteDeviceControlService.getinstance().queryDoorBellRebootID(mKey, mSecert, mMac, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String content) {
                // A failed request only logs its text; the rows already shown stay as they are.
                GLog.i(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                GLog.i(content);
                JSONObject object = JSONObject.parseObject(content);

                boolean result = object.getBoolean("result");
                // A false result or a missing "value" leaves the list and adapter untouched; an
                // empty array clears the list to zero rows.
                if (result && object.containsKey("value")) {
                    JSONArray array = object.getJSONArray("value");
                    mRobootList.clear();
                    for (int j = 0; j < array.size(); j++) {
                        JSONObject json = array.getJSONObject(j);
                        // Only cid and mac are copied from each entry, so any other fields of the
                        // model keep their defaults.
                        RobootConfigModel roboot = new RobootConfigModel();
                        roboot.setCid(json.getString("cid"));
                        roboot.setMac(json.getString("mac"));
                        mRobootList.add(roboot);
                    }
                    // The adapter is updated on the UI thread, where the list view reads its data.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setData(mRobootList);
                        }
                    });
                }
            }
        });
    }


    private class DragController extends DragSortController {

        private DoorBellRobootAdapter mAdapter;
        DragSortListView mDslv;

        public DragController(DragSortListView dslv, DoorBellRobootAdapter adapter) {
            // R.id.hsv names the drag handle view inside each row; the two zeros are passed
            // through to the base controller unchanged.
            super(dslv, R.id.hsv, 0, 0);
            mDslv = dslv;
            mAdapter = adapter;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            int res = super.dragHandleHitPosition(ev);
            int width = mDslv.getWidth();
            int x = (int) ev.getX();
            // only the right half of a row starts a drag
            if (x <= width / 2) {
                // MISS means no drag starts. With a width of 1080, x up to 540 is refused and x of
                // 541 or more starts a drag.
                res = MISS;
            }
            return res;
        }

        @Override
        public View onCreateFloatView(int position) {
            // A null convertView makes the adapter build a new view, so the floating copy is not
            // one of the rows already in the list.
            return mAdapter.getView(position, null, mDslv);
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            //do nothing
        }

        @Override
        public void onDestroyFloatView(View floatView) {
            //do nothing block
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also picks up IDs added on the search screen.
        initList();
    }

    @Override
    public void onDeleteRobootID(final int position) {
        // The row is found again by its cid in the callback: rows may move or reload meanwhile.
        final String cid = ((RobootConfigModel) mAdapter.getItem(position)).getCid();
        // The key, secret and MAC identify the doorbell, and the cid identifies which bound ID to
        // remove.
        RemoteDeviceControlService.getinstance().deleteDoorBellRebootID(mKey, mSecert, mMac, cid, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                // The toast is posted to the UI thread because the failure callback may run
                // elsewhere.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SystemUtil.toast(DoorBellRobootIDActivity.this, R.string.save_to_server_failed, Toast.LENGTH_LONG);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject object = JSONObject.parseObject(content);
                boolean result = object.getBoolean("result");
                // The row is removed only after the server confirms with a true result.
                if (result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first row whose cid matches is removed; if none matches, no
                            // row changes but the success toast is still shown.
                            for (int j = 0; j < mRobootList.size(); j++) {
                                if (TextUtils.equals(cid, mRobootList.get(j).getCid())) {
                                    mAdapter.remove(j);
                                    break;
                                }
                            }
                            SystemUtil.toast(DoorBellRobootIDActivity.this, R.string.success_delete, Toast.LENGTH_LONG);
                        }
                    });
                } else {
                    // A false result shows the same message as a failed request.
                    SystemUtil.toast(DoorBellRobootIDActivity.this, R.string.save_to_server_failed, Toast.LENGTH_LONG);
                }
            }
        });
    }
}
