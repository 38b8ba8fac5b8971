/*
 * Drives the doorbell, doorbell-robot and robot screens through the same taps a user makes, on the
 * fresh, logged-in data folder that Pages sets up. Each test pushes every device object and screen
 * it opens onto the closers stack, so tearDown pops and closes them in reverse order. The doorbell
 * test adds a doorbell, connects to it, and checks video, snapshot, talk and disconnect. A second
 * test binds a robot found on the LAN to a doorbell's robot list and then deletes it. A third
 * lists two robots and binds one to the stored account.
 */
package com.evsabex.ismartandroid2;

import static com.ixdelor.ismartandroid2.NetworkCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.robot.RobotSelectActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.AddDoorBellActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellRobootIDActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellRobootSelectActivity;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.p2p.rtdoobell.PPCSDevManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AccountServerStandIn;
import standin.DoorbellStandIn;
import standin.RobotStandIn;

/**
 * The doorbell, doorbell-robot and robot pages, opened as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest extends Pages {

    @Test
    public void doorbellPageLogsInShowsVideoTalksAndSnapshots() throws Exception {
        final DoorbellStandIn bell = new DoorbellStandIn("BELL-PAGE", "admin", "888888");
        closers.push(bell::close);
        AddDoorBellActivity add = open(AddDoorBellActivity.class, new Intent(ctx, AddDoorBellActivity.class).putExtra("type", "DOORBELL"));
        ((EditText) add.findViewById(R.id.et_doorbell_uid)).setText(bell.uid);
        ((EditText) add.findViewById(R.id.et_doorbell_password)).setText("888888");
        add.findViewById(R.id.bt_save).performClick();
        // A finishing add screen is the only sign that the save was accepted.
        assertTrue(add.isFinishing());
        // The home list shows the doorbell under the doorbell_name string formatted with its uid,
        // so the test looks it up by that label.
        Intent intent = tapInHome(add.getString(R.string.doorbell_name, bell.uid));
        assertEquals(DoorBellActivity.class.getName(), intent.getComponent().getClassName());
        final DoorBellActivity page = open(DoorBellActivity.class, intent);
        final TextView status = (TextView) page.findViewById(R.id.tv_doorbell_status);
        // Waits until the status text reads online and the doorbell reports both a video and an
        // audio stream open.
        await(() -> status.getText().toString().equals(page.getString(R.string.doorbell_online)) && bell.video && bell.audio);

        final File dir = page.getExternalFilesDir("snapshot");
        // The click sits inside the polled condition, so each poll taps snapshot again until the
        // folder holds at least one file.
        await(() -> {
            page.findViewById(R.id.bt_doorbell_snapshot).performClick();
            return dir.list().length > 0;
        });
        // Runs pending main-thread work so the toast raised after saving is shown before the
        // latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.doorbell_snapshot_saved), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.bt_doorbell_talk).performClick();
        // Talk counts as working only once the doorbell has talk on and has received at least one
        // unit of sound.
        await(() -> bell.talk && bell.heard > 0);
        page.findViewById(R.id.bt_doorbell_robot).performClick();
        // The robot intent is only recorded, not started, so its class and the MAC extra can be
        // checked directly.
        Intent robots = shadowOf(page).getNextStartedActivity();
        assertEquals(DoorBellRobootIDActivity.class.getName(), robots.getComponent().getClassName());
        assertEquals(bell.uid, robots.getStringExtra("MAC"));
        // Pages.close destroys the page and waits up to 5 seconds for its executor to finish, so
        // the disconnect checks below see the result.
        close(page);
        assertFalse(bell.video);
        assertFalse(PPCSDevManager.getInstance().isConnected());

        // A second doorbell with an empty uid and password is stored directly in the current room
        // and opened from home.
        final DoorBellActivity empty = open(DoorBellActivity.class, tapInHome(add("MINI_DOORBELL", "", "")));
        // The failure text is the doorbell_connect_fail string formatted with -5000.
        await(() -> ((TextView) empty.findViewById(R.id.tv_doorbell_status)).getText().toString()
                .equals(empty.getString(R.string.doorbell_connect_fail, -5000)));
        close(empty);
    }

    @Test
    public void doorbellRobotIdIsBoundToAFoundRobotAndDeleted() throws Exception {
        // The account server and robot are pushed onto closers right after creation, so they are
        // closed even if a later step fails.
        AccountServerStandIn server = StartTest.accountServer();
        closers.push(server::close);
        RobotStandIn robot = new RobotStandIn("127.0.0.2", "00E1000000000001", "SN-A", "127.255.255.255");
        closers.push(robot::close);
        Intent intent = new Intent(ctx, DoorBellRobootIDActivity.class).putExtra("MAC", "BELL-R").putExtra("FLAG_FACTORY", 1000);
        ActivityController<DoorBellRobootIDActivity> ids = Robolectric.buildActivity(DoorBellRobootIDActivity.class, intent).setup();
        closers.push(() -> ids.pause().stop().destroy());
        final ListView bound = (ListView) ids.get().findViewById(R.id.lv_roboot);
        ids.get().findViewById(R.id.addBtn).performClick();

        DoorBellRobootSelectActivity select = open(DoorBellRobootSelectActivity.class, shadowOf(ids.get()).getNextStartedActivity());
        final ListView found = (ListView) select.findViewById(R.id.robotList);
        await(() -> found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        // Tapping a found robot opens a dialog, and its confirm button does the binding.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        await(() -> select.getString(R.string.wifi_config_success).equals(ShadowToast.getTextOfLatestToast()));
        select.finish();

        // Pausing and resuming makes the ID page show the newly bound robot; the list is awaited
        // rather than read at once.
        ids.pause().resume();
        await(() -> bound.getCount() == 1);
        // The adapter builds a fresh row for position 0, so its ID text can be read without a
        // laid-out list.
        assertEquals("SN-A", ((TextView) bound.getAdapter().getView(0, null, bound).findViewById(R.id.tv_roboot_id)).getText());
        bound.getAdapter().getView(0, null, bound).findViewById(R.id.del_btn).performClick();
        await(() -> bound.getCount() == 0);
        assertEquals(ids.get().getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void robotsOnTheLanAreListedAndOneIsBoundToTheAccount() throws Exception {
        RobotStandIn a = new RobotStandIn("127.0.0.2", "00E1000000000001", "SN-A", "127.255.255.255");
        closers.push(a::close);
        RobotStandIn b = new RobotStandIn("127.0.0.3", "00E1000000000002", "SN-B", "127.255.255.255");
        closers.push(b::close);
        final RobotSelectActivity page = open(RobotSelectActivity.class, new Intent(ctx, RobotSelectActivity.class));
        final ListView list = (ListView) page.findViewById(R.id.robotList);
        await(() -> list.getCount() == 2);
        // Discovery order of the two robots is not fixed, so the position of SN-B is looked up
        // first.
        int pos = "SN-B".equals(list.getItemAtPosition(0)) ? 0 : 1;
        list.performItemClick(null, pos, pos);
        await(page::isFinishing);
        assertEquals(page.getString(R.string.robot_bind_success), ShadowToast.getTextOfLatestToast());
        // The robot must have received the setUp login, alice and secret, each passed through
        // Encoder.encryptDES and concatenated.
        assertEquals(Encoder.encryptDES("alice") + Encoder.encryptDES("secret"), b.userName + b.password);
    }
}
