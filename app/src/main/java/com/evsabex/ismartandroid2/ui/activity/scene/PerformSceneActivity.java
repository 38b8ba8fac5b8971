/*
 * Shows a scene's actions and runs them: each stored action is matched to a device by its mac and
 * its cmd and data are sent through send, which fans out to a light group's members and builds
 * each device on its gateway's address. onResume rebuilds the action list, so an action added
 * through AddActionDialog shows on return. send is public and static, and RGBLightPopWindow calls
 * it to light a device while its sliders move.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.ixdelor.ismartandroid2.device.AbstarctDevice;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scene: its actions, run on demand (or at once with extra startNow, then closed), and a device
 * action added through AddActionDialog.
 */
public class PerformSceneActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PerformSceneActivity";
    /**
     * A device whose devicetype equals this value is treated as a light group: send acts on its
     * members rather than on the device itself.
     */
    public static final int LIGHT_GROUP = 63264;
    private Scene mScene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perform_scene);
        mScene = (Scene) getIntent().getSerializableExtra("scene");
        ((TextView) findViewById(R.id.title)).setText(SystemUtil.getStringByName(this, mScene.getName()));
        findViewById(R.id.btn_run).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        // With startNow the scene runs once straight from onCreate and the screen closes right
        // after.
        if (getIntent().getBooleanExtra("startNow", false)) {
            perform();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> names = new ArrayList<String>();
        for (SceneAction a : SceneManager.getInstance(this).getSceneActions(mScene.getId())) {
            Device d = RoomManager.getInstance(this).searchDevice(a.getDevMac());
            // Each row reads "device: action", falling back to the raw mac when no stored device
            // has it.
            names.add((d == null ? a.getDevMac() : d.getName()) + ": " + SystemUtil.getStringByName(this, a.getActionName()));
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_run) {
            perform();
        } else {
            pickDevice();
        }
    }

    private void perform() {
        int sent = 0;
        // Actions whose mac matches no stored device are skipped; sent adds up devices reached, so
        // one group of three plus one lamp logs 4 commands when every one builds as an
        // AbstarctDevice.
        for (SceneAction a : SceneManager.getInstance(this).getSceneActions(mScene.getId())) {
            Device d = RoomManager.getInstance(this).searchDevice(a.getDevMac());
            if (d != null) {
                sent += send(this, d, a.getCmd(), a.getData(), null);
            }
        }
        GLog.i(TAG, mScene.getName() + ": " + sent + " commands");
        SystemUtil.toast(this, getString(R.string.scene_performed, SystemUtil.getStringByName(this, mScene.getName())), Toast.LENGTH_SHORT);
    }

    /**
     * The devices a scene can act on: those with actions in the catalogue.
     */
    private void pickDevice() {
        final List<Device> devices = new ArrayList<Device>();
        List<String> names = new ArrayList<String>();
        for (Device d : RoomManager.getInstance(this).getDeviceByType("ALL")) {
            // A devicetype whose low eight bits equal 66 is admitted even when the catalogue has
            // no action for its type; both 66 and 322 (0x142) pass.
            if ((d.getDevicetype() & 0xFF) == 66 || !SceneManager.getInstance(this).getActionByDeviceType(d.getDevicetype()).isEmpty()) {
                devices.add(d);
                names.add(d.getName());
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.add_action)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle b = new Bundle();
                        // devices and names are filled together, so which picks the device of the
                        // tapped row. The extras use the keys deviceInfo and sceneInfo, with a
                        // capital I.
                        b.putSerializable("deviceInfo", devices.get(which));
                        b.putSerializable("sceneInfo", mScene);
                        startActivity(new Intent(PerformSceneActivity.this, AddActionDialog.class).putExtras(b));
                    }
                }).show();
    }

    /**
     * Sends a catalogue action (func cmd with its data) to the device, or to each member of a light
     * group, through its gateway; the listener hears each reply. Returns the devices reached.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int send(Context ctx, Device device, int cmd, String data, DeviceListener listener) {
        RoomManager rm = RoomManager.getInstance(ctx);
        // Group members are fetched by the group's id; any other device is the only target.
        List<Device> targets = device.getDevicetype() == LIGHT_GROUP ? rm.getGroupMembers(device.getId())
                : Collections.singletonList(device);
        int sent = 0;
        for (Device d : targets) {
            Device gw = rm.searchGatewayByDeviceId(d.getId());
            // Each target is built on its own gateway, so group members on different gateways are
            // each reached through theirs; with no gateway the address passed is null.
            IDevice dev = DeviceFactory.buildDevice(d, gw == null ? null : gw.getAddr());
            // Only devices built as AbstarctDevice are sent to and counted; any other result is
            // passed over without a message.
            if (dev instanceof AbstarctDevice) {
                ((AbstarctDevice) dev).setListener(listener);
                ((AbstarctDevice) dev).doAction(cmd, data);
                sent++;
            }
        }
        return sent;
    }
}
