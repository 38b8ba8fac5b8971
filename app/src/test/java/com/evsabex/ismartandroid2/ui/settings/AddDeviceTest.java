/*
 * Drives AddDeviceActivity: its grid of device tiles and the QR codes read by
 * MipcaActivityCapture. scan() renders a code as a QR bitmap at the camera's preview size,
 * converts it to an NV21 frame and feeds it through the preview callback, after which the scanner
 * must finish. A scanner that has a caller returns its result, which the test passes back with
 * receiveResult. Without a caller the scanner starts a new AddDeviceActivity with the code.
 * explainQRCode is also called directly against a plain activity to check toasts and routing.
 */
package com.evsabex.ismartandroid2.ui.settings;

import static com.evsabex.ismartandroid2.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.GridView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StartTest;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.mining.app.zxing.util.QRCodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The add-device screen: its tiles, and scanned codes read through the scanner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceTest {
    private iSmartApplication app;

    @Before
    public void setUp() throws Exception {
        StartTest.freshStores();
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        // Granted up front so the scanner can open the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // The gateway scan adds to the NetworkServiceConnector singleton's gateway list, which
        // would otherwise carry over into later tests.
        NetworkServiceConnector.getInstance().clearGateway();
    }

    /**
     * Clicks the first tile whose ItemAdapter device type equals the given type. It throws an
     * AssertionError naming the type if no tile has it.
     */
    private static void click(AddDeviceActivity add, String type) {
        GridView grid = (GridView) add.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (type.equals(((ItemAdapter) grid.getAdapter().getItem(i)).getDeviceType())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Shows the code to the scanner's camera; returns what the scanner answers or starts.
     */
    private static MipcaActivityCapture scan(Intent open, boolean forResult, String code) throws Exception {
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, open).setup().get();
        if (forResult) {
            // With a calling activity set, the scanner sets a result and does not forward the code
            // to a new screen.
            shadowOf(scanner).setCallingActivity(new ComponentName(scanner, AddDeviceActivity.class));
        }
        // No real surface exists, so surfaceCreated is called by hand, and that is where the
        // scanner opens its camera.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        // The camera is a private field, read by reflection so that the shadow can push a frame
        // into it.
        Field f = MipcaActivityCapture.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR is drawn at the preview size so the frame matches the dimensions the decoder
        // expects.
        Bitmap qr = QRCodeUtil.createQRImage(code, size.width, size.height, null);
        int[] pixels = new int[size.width * size.height];
        qr.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        // NV21 holds a width×height Y plane followed by interleaved chroma at half that size, for
        // 3/2 bytes per pixel in total. Filling with 128 makes the chroma neutral.
        byte[] nv21 = new byte[pixels.length * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < pixels.length; i++) {
            // The QR is black and white, so the low (blue) byte equals the gray level. For
            // example, 0xFFFFFFFF gives luma 0xFF and 0xFF000000 gives 0.
            nv21[i] = (byte) (pixels[i] & 0xFF);
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        assertTrue(scanner.isFinishing());
        return scanner;
    }

    @Test
    public void tilesRouteEachKindToItsScreen() throws Exception {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        assertEquals(32, ((GridView) add.findViewById(R.id.gridView)).getAdapter().getCount());
        String[][] routes = {{"OUTLET", "MipcaActivityCapture"}, {"SECURITY", "SafeDeviceSelectActivity"},
                {"CURTAIN_ELEC", "AddCurtainProductDevicesActivity"}, {"ROBOT", "RobotSelectActivity"},
                {"DOORBELL", "AddDoorBellActivity"}, {"CELLING_LAMP", "AddIRDeviceActivity"}, {"CAMERA", "MipcaActivityCapture"}};
        for (String[] r : routes) {
            click(add, r[0]);
            assertTrue(r[0], next(add).getComponent().getClassName().endsWith("." + r[1]));
        }
        // an IR appliance with no IR box in the room asks to add one first, then scans for it
        click(add, "TV");
        Intent ask = next(add);
        assertEquals(DelDialog.class.getName(), ask.getComponent().getClassName());
        // Confirming the DelDialog leads to the scanner opened for an IR box, with type IRMOTE.
        shadowOf(add).receiveResult(ask, DelDialog.RESULTCODE, null);
        assertEquals("IRMOTE", next(add).getStringExtra("type"));
    }

    @Test
    public void scannedCodesAddAGatewayAndARobotOrOpenTheirScreens() throws Exception {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        click(add, "IRMOTE");
        Intent open = next(add);
        MipcaActivityCapture scanner = scan(open, true,
                "{\"device\":[{\"tp\":\"GATEWAY\",\"ad\":\"00ab12cd34ef0009\",\"ver\":1},{\"tp\":\"ROBOT\",\"ad\":\"a1b2c3d4e5f6\",\"ver\":2}]}");
        assertEquals("IRMOTE", shadowOf(scanner).getResultIntent().getStringExtra("devicesType"));
        shadowOf(add).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(add.getString(R.string.device_success), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The lookup uses the upper-cased address, so this shows the address was stored in upper
        // case.
        Device gw = RoomManager.getInstance(app).searchDevice("00AB12CD34EF0009");
        assertEquals("00AB12CD34EF0009", gw.getAddr());
        assertEquals("GATEWAY", gw.getRctype());
        // Every room is given the new gateway as its box.
        for (Room room : RoomManager.getInstance(app).getRooms()) {
            assertEquals(gw.getId(), room.getBoxId());
        }
        assertEquals("00AB12CD34EF0009", NetworkServiceConnector.getInstance().getGatewayList().get(0).getMac());
        Device robot = app.getCurrentRoom().getDeviceByType(app, "ROBOT").get(0);
        assertEquals("A1B2C3D4E5F6", robot.getAddr());
        assertEquals(80, robot.getDevicetype());

        // A plain activity hosts the static explainQRCode calls, so their starts can be read from
        // its queue.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Scanning the same robot again only shows the already-exists toast.
        AddDeviceActivity.explainQRCode(app, other, "{\"device\":[{\"tp\":\"ROBOT\",\"ad\":\"A1B2C3D4E5F6\",\"ver\":2}]}", "IRMOTE");
        assertEquals(add.getString(R.string.zq_exits_device), ShadowToast.getTextOfLatestToast());
        // A flat air-switch code, not a device array, routes to the air-switch config screen with
        // its type.
        AddDeviceActivity.explainQRCode(app, other, "{\"tp\":\"SmartAirSwitch\",\"ad\":\"A5000001\",\"org\":\"x\",\"ver\":\"1\"}", "SmartAirSwitch");
        Intent air = next(other);
        assertTrue(air.getComponent().getClassName().endsWith(".AirSwitchConfigActivity"));
        assertEquals("SmartAirSwitch", air.getStringExtra("deviceType"));
        AddDeviceActivity.explainQRCode(app, other, "not a code", "IRMOTE");
        assertEquals(add.getString(R.string.please_scan_right_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivity());

        // the account screen's package scan: no caller waits, so the code goes to this screen
        scanner = scan(new Intent(), false, "{\"tp\":\"GATEWAY\",\"ad\":\"00AB12CD34EF0010\",\"ver\":1}");
        Intent forward = shadowOf(scanner).getNextStartedActivity();
        AddDeviceActivity again = Robolectric.buildActivity(AddDeviceActivity.class, forward).setup().get();
        Intent box = next(again);
        assertTrue(box.getComponent().getClassName().endsWith(".AddBoxActivity"));
        assertEquals("00AB12CD34EF0010", box.getStringExtra("gateaddr"));
        assertNotNull(box.getStringExtra("barcode"));
    }
}
