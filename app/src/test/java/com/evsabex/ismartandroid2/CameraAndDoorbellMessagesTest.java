/*
 * Tests the camera page and the doorbell message list through the app's own activities, using
 * helpers inherited from Pages (open, tapInHome, add, close, ctx, closers). Cameras are added
 * either through AddCameraDevicesActivity or through add, and their page is then reached by
 * tapping them on the home screen. Picture checks poll with await until the ImageView has a
 * drawable, and moves and flips are read back from the IpCameraStandIn's fields. The doorbell test
 * stores two DoorBell records through DoorBellManager before opening the messages page, then
 * checks the shown time, deletion and the detail screen a row opens.
 */
package com.evsabex.ismartandroid2;

import static com.evsabex.ismartandroid2.CameraDoorbellRobotTest.le;
import static com.ixdelor.ismartandroid2.NetworkCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.activity.camera.CameraActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMessageActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;
import com.evsabex.ismartandroid2.ui.settings.AddCameraDevicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import standin.IpCameraStandIn;

/**
 * The camera page and the doorbell messages.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAndDoorbellMessagesTest extends Pages {

    /** Adds a camera as its add screen does, from its scanned id and the password typed: its name. */
    private String addCamera(String uid, String password) {
        // The scanned id is passed as the "barcode" extra. save(null) is called directly in place
        // of a button click, and the returned name is read from et_name after saving; page() then
        // looks the camera up by that name on the home screen.
        AddCameraDevicesActivity add = open(AddCameraDevicesActivity.class, new Intent(ctx, AddCameraDevicesActivity.class).putExtra("barcode", uid));
        ((EditText) add.findViewById(R.id.et_password)).setText(password);
        add.save(null);
        return ((EditText) add.findViewById(R.id.et_name)).getText().toString();
    }

    private CameraActivity page(String camera) {
        return open(CameraActivity.class, tapInHome(camera));
    }

    @Test
    public void camerasAddedWithTheirPasswordsShowTheirPictures() throws Exception {
        // Builds two cameras with different passwords. Each uid is built from its password so the
        // two differ, e.g. "CAMPAGE000000" + "123456" + "0".
        for (String pwd : new String[]{"123456", "654321"}) {
            final IpCameraStandIn cam = new IpCameraStandIn("CAMPAGE000000" + pwd + "0", "admin", pwd);
            closers.push(cam::close);
            final ImageView picture = (ImageView) page(addCamera(cam.uid, pwd)).findViewById(R.id.room_top_pic);
            await(() -> picture.getDrawable() != null);
        }
        // This camera's password is 111111 but it is added with 000000, so its page must finish
        // instead of showing a picture.
        IpCameraStandIn locked = new IpCameraStandIn("CAMPAGE0000000000009", "admin", "111111");
        closers.push(locked::close);
        final CameraActivity page = page(addCamera(locked.uid, "000000"));
        await(page::isFinishing);
    }

    @Test
    public void cameraPageShowsFramesMovesFlipsAndClosesWhenTheLinkFails() throws Exception {
        final IpCameraStandIn cam = new IpCameraStandIn("CAM-PAGE", "admin", "123456");
        closers.push(cam::close);
        Intent intent = tapInHome(add("CAMERA", cam.uid, "123456"));
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        final CameraActivity page = open(CameraActivity.class, intent);
        final ImageView picture = (ImageView) page.findViewById(R.id.room_top_pic);
        await(() -> picture.getDrawable() != null);

        picture.performClick();
        page.findViewById(R.id.camera_control_up).performClick();
        page.findViewById(R.id.camera_control_right).performClick();
        // One press each of up and right must leave the camera at tilt 1 and pan 1.
        await(() -> cam.tilt == 1 && cam.pan == 1);
        page.findViewById(R.id.room_camera_video_flip_up_and_down).performClick();
        page.findViewById(R.id.room_camera_video_flip_left_and_right).performClick();
        // After both flip buttons are pressed once, the 4-byte little-endian value at offset 4 of
        // setting 0x372 is 3. Pressing up/down flip again brings it to 2, so that button switches
        // only its own share of the value.
        await(() -> le(cam.settings.get(0x372), 4) == 3);
        page.findViewById(R.id.room_camera_video_flip_up_and_down).performClick();
        await(() -> le(cam.settings.get(0x372), 4) == 2);

        // Closing the camera server breaks the link, and the page is expected to finish by itself.
        cam.close();
        await(page::isFinishing);
    }

    /**
     * Stores a message for doorbell "BELL-MSG", with the path also used as its server id.
     * GregorianCalendar counts months from zero, so month 4 is the fifth month. The time is kept
     * as Date.toString(), which renders in the default time zone.
     */
    private static DoorBell message(int fun, String path) {
        DoorBell d = new DoorBell();
        d.setServerId(path);
        d.setMac("BELL-MSG");
        d.setPath(path);
        d.setFun(fun);
        d.setTime(new GregorianCalendar(2024, 4, 1, 8, 30, 0).getTime().toString());
        DoorBellManager.getInstance().insertDoorBell(d);
        return d;
    }

    @Test
    public void doorbellMessagesShowTheirLocalTimeOpenAndDelete() throws Exception {
        // The default zone is switched for this test and put back through closers. The stored time
        // string and the shown time both depend on it, so the row reads 08:30:00 whatever the
        // machine's zone is.
        final TimeZone zone = TimeZone.getDefault();
        closers.push(() -> TimeZone.setDefault(zone));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        message(1, "/ring.jpg");
        message(2, "/alarm.jpg");
        DoorBellActivity bell = open(DoorBellActivity.class, tapInHome(add("MINI_DOORBELL", "BELL-MSG", "")));
        bell.findViewById(R.id.bt_doorbell_message).performClick();
        // The message button only starts an activity. Its Intent is taken from the shadow and the
        // bell page is closed before the message page is opened with that Intent.
        Intent intent = shadowOf(bell).getNextStartedActivity();
        close(bell);

        DoorBellMessageActivity page = open(DoorBellMessageActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.rv_content);
        // Both stored messages are listed, with the fun 1 message at position 0.
        assertEquals(2, rows.getAdapter().getItemCount());
        View ring = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("08:30:00 2024/05/01", ((TextView) ring.findViewById(R.id.doorbell_msg_time)).getText());

        // Deleting removes the record from DoorBellManager at once. The list is only rebuilt after
        // the main looper idles, after which the alarm row moves to position 0.
        ring.findViewById(R.id.del_btn).performClick();
        assertEquals(1, DoorBellManager.getInstance().getDoorBell("BELL-MSG").size());
        shadowOf(Looper.getMainLooper()).idle();
        View alarm = rows.findViewHolderForAdapterPosition(0).itemView;
        // A message with fun 2 shows the doorbell_tip_2 text.
        assertEquals(page.getString(R.string.doorbell_tip_2), ((TextView) alarm.findViewById(R.id.doorbell_msg)).getText());
        // Tapping the row opens DoorBellMiniDetailInfoActivity with the DoorBell as serializable
        // extra "doorbell".
        alarm.findViewById(R.id.linear_content).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(DoorBellMiniDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("/alarm.jpg", ((DoorBell) detail.getSerializableExtra("doorbell")).getPath());
    }
}
