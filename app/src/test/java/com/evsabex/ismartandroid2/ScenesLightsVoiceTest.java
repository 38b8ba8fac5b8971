/*
 * Runs the home, scene, light-group and voice screens against a gateway object that reports a lamp
 * and a strip, and checks both the screens and the command frames the gateway received. Each setUp
 * wipes the stores and stores the gateway as a device. It then binds room 0 to the gateway, adds
 * the lamp and strip there, marks the network as Wi-Fi, and waits until the gateway reads online
 * before logging in. Choreographer frames are paused, so screens advance only through idle() and
 * idleFor calls. sent() turns each received frame into "MAC end/func/data" hex, and tests sort
 * that list where frames can arrive in either order.
 */
package com.evsabex.ismartandroid2;

import static com.evsabex.ismartandroid2.StartTest.device;
import static com.evsabex.ismartandroid2.StartTest.onWifi;
import static com.ixdelor.ismartandroid2.NetworkCoreTest.await;
import static com.ixdelor.ismartandroid2.NetworkCoreTest.dropQueries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.adapter.VoiceItemAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddSafeDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.activity.RGBLightActivity;
import com.evsabex.ismartandroid2.ui.activity.RGBYWLightControlActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;
import com.evsabex.ismartandroid2.ui.activity.scene.AddActionDialog;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneFragment;
import com.evsabex.ismartandroid2.ui.settings.AddIRDeviceActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.sdk.ISmartManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScenesLightsVoiceTest {
    /**
     * The last byte of each address (A1, A2, A4) is the first field that sent() reports for frames
     * to that device.
     */
    private static final String GW = "00EE000000000001", LAMP = "00EE0000000000A1", STRIP = "00EE0000000000A2",
            STRIP2 = "00EE0000000000A4";
    /**
     * The same connector instance is polled for gateway status in setUp and cleared in tearDown.
     */
    private final NetworkServiceConnector net = NetworkServiceConnector.getInstance();
    private Context ctx;
    private GatewayStandIn gateway;
    private Room living;
    private Device lamp, strip;

    @Before
    public void setUp() throws Exception {
        StartTest.freshStores();
        // Set before any activity is built so that every screen's frames wait on the looper clock.
        ShadowChoreographer.setPaused(true);
        ctx = RuntimeEnvironment.getApplication();
        gateway = new GatewayStandIn(GW, 0, "127.255.255.255");
        gateway.addDevice(LAMP, 0x10, 0, (byte) 0);
        gateway.addDevice(STRIP, 0x10, 0x85, (byte) 0);
        RoomManager rm = RoomManager.getInstance(ctx);
        // Storing the gateway as a device gives it an ID, and room 0 is then bound to that ID
        // through setBoxId and saved with update.
        Device gw = device("gateway", 0, "GATEWAY", GW);
        rm.addGateway(gw, null);
        living = rm.getRoomById(0);
        living.setBoxId(gw.getId());
        living.update(ctx, null);
        lamp = device("Desk lamp", 16, "RGBLIGHT", LAMP);
        living.addDevice(ctx, lamp, null);
        strip = device("Strip", 16, "2.4GDimmer5", STRIP);
        strip.setVer(0x85);
        living.addDevice(ctx, strip, null);
        GatewayManager.getInstance().setNetworkType(GConstant.NetworkType.WifiConnected);
        onWifi();
        ISmartManager.loadGateway(ctx);
        // Tests start only after the gateway answers, so every later command has an online gateway
        // to go to.
        await(() -> net.getGatewayStatus(GW).getOnlineStatus() == 1);
        StartTest.storeLogin("ann", "pw");
    }

    @After
    public void tearDown() {
        // Closes the gateway and clears the connector's gateway and queued queries, so the next
        // test's fresh gateway is not mixed with this one.
        gateway.close();
        net.clearGateway();
        dropQueries();
    }

    /** Runs the main looper 100 ms on (frames come only with the clock: the voice screen animates for ever). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What the gateway got: device MAC end / func / data, in hex. */
    private List<String> sent() {
        List<String> out = new ArrayList<>();
        // Walks commands while holding the gateway object's lock.
        synchronized (gateway) {
            for (byte[] f : gateway.commands) {
                // %02X on a byte prints its two low hex digits, so 0xA1 shows as "A1", not as a
                // sign-extended value.
                StringBuilder sb = new StringBuilder(String.format("%02X/%02X/", f[14], f[4]));
                // Data length is big-endian in bytes 23 and 24; masking with 0xFF stops values
                // above 0x7F turning negative. For "FF00000000", f[23]=0 and f[24]=5, so bytes 25
                // to 29 are appended, and a zero length gives an empty data field such as
                // "A1/01/".
                for (int i = 25; i < 25 + (((f[23] & 0xFF) << 8) | (f[24] & 0xFF)); i++) {
                    sb.append(String.format("%02X", f[i]));
                }
                out.add(sb.toString());
            }
        }
        return out;
    }

    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
    }

    private static Intent started(Activity a) {
        // Idles first so an activity start posted to the main looper has happened before the
        // intent is read.
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The main screen, past the screens its start opens. */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After a second of start-up, every intent the main screen started is drained, so later
        // started() calls see only what the test caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drained
        }
        return main;
    }

    /**
     * Casts each item to String, so it only suits lists whose adapter items are the device or room
     * names.
     */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add((String) list.getItemAtPosition(i));
        }
        return names;
    }

    @Test
    public void homeListsTheRoomsDevicesAndOpensTheirScreens() {
        DeviceGroup group = new DeviceGroup("Lights", 63264, 0, "IR-RT_DIMMER5_GROUP-0");
        group.setRctype("RT_DIMMER5_GROUP");
        living.addDevice(ctx, group, null);
        // Each sensor is added through its scan screen with a barcode JSON whose tp and ad are
        // both the sensor name.
        for (String sensor : new String[]{"MAGNET", "WATER_SENSOR"}) { // as the security tile adds them
            Intent scan = new Intent(ctx, AddSafeDeviceActivity.class).putExtra("barcode", "{\"tp\":\"" + sensor + "\",\"ad\":\"" + sensor + "\"}");
            AddSafeDeviceActivity add = Robolectric.buildActivity(AddSafeDeviceActivity.class, scan).setup().get();
            ((EditText) add.findViewById(R.id.et_name)).setText(sensor);
            add.save(null);
        }
        MainActivity main = main();
        ListView list = main.findViewById(R.id.list);
        // The home list keeps the order in which devices were added, so the two sensors sit at
        // positions 4 and 5.
        assertEquals(Arrays.asList("gateway", "Desk lamp", "Strip", "Lights", "MAGNET", "WATER_SENSOR"), shown(list));
        for (int sensor = 4; sensor <= 5; sensor++) {
            click(list, sensor);
            assertEquals(SecurityAlermHistoryActivity.class.getName(), started(main).getComponent().getClassName());
        }
        click(list, 1);
        Intent next = started(main);
        assertEquals(RGBLightActivity.class.getName(), next.getComponent().getClassName());
        // The opened screen gets the tapped device itself in the deviceinfo extra.
        assertEquals(LAMP, ((Device) next.getSerializableExtra("deviceinfo")).getAddr());
        click(list, 3);
        next = started(main);
        assertEquals(LightGroupEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(group.getId(), ((DeviceGroup) next.getSerializableExtra("deviceinfo")).getId());
    }

    /** Taps the home title and picks the room at that place in the list offered. */
    static void pickRoom(MainActivity main, int which) {
        main.findViewById(R.id.title).performClick();
        // The room chooser is the latest AlertDialog, and its list order is the order of the
        // rooms.
        ListView rooms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        click(rooms, which);
        idle();
    }

    @Test
    public void theHomeTitlePicksTheRoomThatIsShownAndFilled() {
        MainActivity main = main();
        List<Room> rooms = RoomManager.getInstance(ctx).getRooms();
        pickRoom(main, 1);
        assertEquals(ctx.getString(R.string.ixdelor_bedroom), ((TextView) main.findViewById(R.id.title)).getText().toString());
        // The outlet is added while the bedroom is current, so it should appear only there.
        Intent scan = new Intent(ctx, AddProductDeviceActivity.class).putExtra("barcode", "{\"tp\":\"OUTLET\",\"ad\":\"00ee0000000000b1\"}");
        AddProductDeviceActivity add = Robolectric.buildActivity(AddProductDeviceActivity.class, scan).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("Bed plug");
        add.save(null);
        idle();

        // The room is picked again so the home list reloads with the new device.
        pickRoom(main, 1);
        assertEquals(Arrays.asList("Bed plug"), shown(main.findViewById(R.id.list)));
        // The chosen room is kept as currentRoom in the CONFIG preferences, with -1 read back if
        // it is missing.
        assertEquals(rooms.get(1).getId(), ctx.getSharedPreferences("CONFIG", 0).getInt("currentRoom", -1));
        pickRoom(main, 0);
        // Room 0 still shows only the three devices added in setUp.
        assertEquals(Arrays.asList("gateway", "Desk lamp", "Strip"), shown(main.findViewById(R.id.list)));
    }

    @Test
    public void theCurrentTabIsHighlightedAgainWhenAScreenCloses() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        c.get().findViewById(R.id.radio_scene).performClick();
        // Pausing and resuming stands in the test for another screen opening over the main screen
        // and then closing.
        c.pause().resume();
        assertTrue(((RadioButton) c.get().findViewById(R.id.radio_scene)).isChecked());
        assertFalse(((RadioButton) c.get().findViewById(R.id.radio_home)).isChecked());
    }

    private List<String> stored(Scene scene) {
        List<String> out = new ArrayList<>();
        for (SceneAction a : SceneManager.getInstance(ctx).getSceneActions(scene.getId())) {
            // Each stored action reads "mac name cmd data"; a null data prints as "null".
            out.add(a.getDevMac() + " " + a.getActionName() + " " + a.getCmd() + " " + a.getData());
        }
        return out;
    }

    private AddActionDialog addAction(Device device, Scene scene) {
        Intent i = new Intent(ctx, AddActionDialog.class).putExtra("deviceInfo", device).putExtra("sceneInfo", scene);
        return Robolectric.buildActivity(AddActionDialog.class, i).setup().get();
    }

    @Test
    public void addActionDialogOffersTheTypesActionsAndStoresThePickWithItsExtras() {
        Scene scene = SceneManager.getInstance(ctx).getScenes().get(1);
        AddActionDialog d = addAction(lamp, scene);
        AdapterView<?> grid = d.findViewById(R.id.gridview);
        // An RGBLIGHT device offers three actions, and a visibility of 0 (VISIBLE) means the
        // custom button is shown.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(0, d.findViewById(R.id.customButton).getVisibility());
        // Picking position 1 is stored as the row "close 2 null" checked at the end.
        click(grid, 1);
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("Added", ShadowToast.getTextOfLatestToast());

        // an air conditioner set to heat keeps the heating code, not the cooling one shown first
        Device kt = device("Air", 61984, "KT", "IR-KT-0");
        living.addDevice(ctx, kt, null);
        d = addAction(kt, scene);
        d.findViewById(R.id.customButton).performClick();
        // Idles 200 ms so the custom popup is shown before its heating radio is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.radio_hot).performClick();
        d.findViewById(R.id.btn_sure).performClick();

        // an air switch keeps the switches picked before the action
        Device breaker = device("Breaker&&k1&&k2", 21, "SmartAirSwitch", "00EE0000000000A3");
        living.addDevice(ctx, breaker, null);
        d = addAction(breaker, scene);
        click(d.findViewById(R.id.child_gridview), 0);
        click(d.<AdapterView<?>>findViewById(R.id.gridview), 1);
        d.findViewById(R.id.btn_sure).performClick();

        // Rows come back in the order they were added: lamp, air conditioner, breaker.
        assertEquals(Arrays.asList(LAMP + " close 2 null", "IR-KT-0 custom 0 123",
                "00EE0000000000A3 close 20 2147483646"), stored(scene));
    }

    @Test
    public void aSceneFromTheSceneTabRunsItsActionsThroughTheGateway() throws Exception {
        Scene scene = SceneManager.getInstance(ctx).getScenes().get(0);
        SceneAction on = new SceneAction(), color = new SceneAction();
        on.setActionId(1);
        on.setActionName("open");
        on.setCmd(1);
        on.setDevId(lamp.getId());
        on.setDevMac(LAMP);
        color.setActionId(3);
        color.setActionName("color1");
        color.setCmd(3);
        color.setDevId(strip.getId());
        color.setDevMac(STRIP);
        // The dashed data is sent without dashes, so this action appears as "A2/03/FF00000000".
        color.setData("FF-00-00-00-00");
        scene.addAction(ctx, on, null);
        scene.addAction(ctx, color, null);

        MainActivity main = main();
        main.findViewById(R.id.radio_scene).performClick();
        idle();
        // The scene tab's list lives in a SceneFragment, which is found among the host's fragments
        // before its first scene is tapped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SceneFragment) {
                click(f.getView().findViewById(R.id.list), 0);
            }
        }
        Intent next = started(main);
        PerformSceneActivity perform = Robolectric.buildActivity(PerformSceneActivity.class, next).setup().get();
        assertEquals(2, ((ListView) perform.findViewById(R.id.list)).getCount());
        perform.findViewById(R.id.btn_run).performClick();
        // The two frames may arrive in either order, so the list is sorted before comparing.
        await(() -> sent().size() >= 2);
        List<String> sent = sent();
        Collections.sort(sent);
        assertEquals(Arrays.asList("A1/01/", "A2/03/FF00000000"), sent);
    }

    private static ListView page(LightGroupEditActivity edit, int page) {
        // Finds a ViewPager page by the "android:switcher:<pager id>:<page>" tag that
        // FragmentPagerAdapter gives its fragments; the page's root view is a ListView.
        return (ListView) edit.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView();
    }

    @Test
    public void aLightGroupNamedInTheAppDrivesEachMemberAndIsEdited() throws Exception {
        gateway.addDevice(STRIP2, 0x10, 0x85, (byte) 0);
        Device strip2 = device("Strip 2", 16, "2.4GDimmer5", STRIP2);
        strip2.setVer(0x85);
        living.addDevice(ctx, strip2, null);
        Intent i = new Intent(ctx, AddIRDeviceActivity.class).putExtra("irdevicetype", "RT_DIMMER5_GROUP");
        AddIRDeviceActivity add = Robolectric.buildActivity(AddIRDeviceActivity.class, i).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("Shelf");
        add.save(null);
        Intent named = started(add);
        // a group may not take a light's name: the save fails and is told
        LightGroupEditActivity taken = Robolectric.buildActivity(LightGroupEditActivity.class,
                new Intent(named).putExtra("deviceName", "Strip")).setup().get();
        idle();
        click(page(taken, 0), 0);
        taken.findViewById(R.id.editBtn).performClick();
        idle();
        assertEquals(ctx.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        LightGroupEditActivity edit = Robolectric.buildActivity(LightGroupEditActivity.class, named).setup().get();
        idle();
        edit.findViewById(R.id.editBtn).performClick();
        assertEquals("Pick at least one light", ShadowToast.getTextOfLatestToast());
        // With no light picked, the edit button only shows a toast and starts nothing.
        assertNull(started(edit));

        ListView lights = page(edit, 0);
        // Only the two 2.4GDimmer5 strips are offered as members; the RGBLIGHT lamp is not listed.
        assertEquals(Arrays.asList("Strip", "Strip 2"), shown(lights));
        click(lights, 0);
        click(lights, 1);
        edit.findViewById(R.id.editBtn).performClick();
        Intent next = started(edit);
        assertEquals(RGBYWLightControlActivity.class.getName(), next.getComponent().getClassName());
        DeviceGroup group = (DeviceGroup) next.getSerializableExtra("deviceinfo");
        assertEquals(Arrays.asList("Shelf", 63264, 2), Arrays.asList(group.getName(), group.getDevicetype(), group.getMembers(ctx).size()));

        RGBYWLightControlActivity screen = Robolectric.buildActivity(RGBYWLightControlActivity.class, next).setup().get();
        screen.findViewById(R.id.btn_off).performClick();
        // One off press sends one frame to each of the two members.
        await(() -> sent().size() == 2);
        SceneAction on = new SceneAction();
        on.setActionId(1);
        on.setActionName("open");
        on.setCmd(1);
        on.setDevId(group.getId());
        on.setDevMac(group.getAddr());
        Scene scene = SceneManager.getInstance(ctx).getScenes().get(0);
        scene.addAction(ctx, on, null);
        // startNow runs the scene at once, and its group action fans out to both members, giving 4
        // frames in all.
        Robolectric.buildActivity(PerformSceneActivity.class, new Intent().putExtra("scene", scene).putExtra("startNow", true)).setup();
        await(() -> sent().size() == 4);
        Robolectric.buildActivity(VoiceActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SpeechRecognizer.say("Turn off the shelf");
        // The spoken off command reaches both members as well, giving 6 frames in all.
        await(() -> sent().size() == 6);
        List<String> sent = sent();
        Collections.sort(sent);
        // After sorting, each member has one 01 frame from the scene and two 02 frames, one from
        // the off button and one from voice.
        assertEquals(Arrays.asList("A2/01/", "A2/02/", "A2/02/", "A4/01/", "A4/02/", "A4/02/"), sent);

        // opened again from its saved state on the yellow tab, as after a turn of the phone
        Bundle saved = new Bundle();
        ActivityController<LightGroupEditActivity> shown = Robolectric.buildActivity(LightGroupEditActivity.class, next).setup();
        shown.get().findViewById(R.id.radio_yellow).performClick();
        idle();
        // State is saved after switching to the yellow tab and fed to a new screen, which must
        // keep both members.
        shown.saveInstanceState(saved);
        edit = Robolectric.buildActivity(LightGroupEditActivity.class, next).setup(saved).get();
        idle();
        edit.findViewById(R.id.editBtn).performClick();
        assertEquals(2, ((DeviceGroup) started(edit).getSerializableExtra("deviceinfo")).getMembers(ctx).size());
        // Tapping position 1 again removes Strip 2, leaving Strip as the only member.
        click(page(edit, 0), 1);
        edit.findViewById(R.id.editBtn).performClick();
        next = started(edit);
        group = (DeviceGroup) next.getSerializableExtra("deviceinfo");
        assertEquals(Arrays.asList(1, STRIP), Arrays.asList(group.getMembers(ctx).size(), group.getMembers(ctx).get(0).getAddr()));
    }

    private static String lastBubble(VoiceActivity voice) {
        ListView list = voice.findViewById(R.id.listview);
        // Returns an empty string for an empty list, so awaiting a reply does not fail before the
        // first bubble appears.
        return list.getCount() == 0 ? "" : ((VoiceItemAdapter) list.getItemAtPosition(list.getCount() - 1)).getText();
    }

    @Test
    public void voiceCarriesOutDeviceAndSceneWordsAndAnswersTheRest() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.radio_voice).performClick();
        final VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class, started(main)).setup().get();
        // Gives the voice screen 300 ms of looper time before speech is fed to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SpeechRecognizer.say("Turn on the desk lamp");
        await(() -> lastBubble(voice).equals("Desk lamp done"));
        assertEquals(Arrays.asList("A1/01/"), sent());

        // The voice button is pressed before each new phrase.
        voice.findViewById(R.id.btn_voice).performClick();
        SpeechRecognizer.say("sing a song");
        idle();
        assertEquals("Sorry, I did not understand that", lastBubble(voice));

        voice.findViewById(R.id.btn_voice).performClick();
        SpeechRecognizer.say("Movie time");
        Intent next = started(voice);
        assertEquals(PerformSceneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ixdelor_movie", ((Scene) next.getSerializableExtra("scene")).getName());
        // A spoken scene name opens PerformSceneActivity with startNow set, so the scene runs
        // without another tap.
        assertTrue(next.getBooleanExtra("startNow", false));

        voice.findViewById(R.id.btn_voice).performClick();
        SpeechRecognizer.say("Save the current status of 客厅 to Evening scene");
        idle();
        // The save-status phrase asks for a scene name in a dialog; the scene is expected to exist
        // under the typed name.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.wifi_name_edit)).setText("Night");
        name.findViewById(R.id.btn_sure).performClick();
        await(() -> SceneManager.getInstance(ctx).getScenes().stream().anyMatch(s -> s.getName().equals("Night")));
    }

    @Test
    public void voiceWithNoRoomSaysSoAndCloses() {
        for (Room r : RoomManager.getInstance(ctx).getRooms()) {
            // With every room deleted, the voice screen has no room to work in.
            RoomManager.getInstance(ctx).deleteRoom(r, null);
        }
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        // Idles 500 ms so the screen can show its toast and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(voice.isFinishing());
        assertEquals("No room yet: add a room first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spinnerListsGiveKeysAndLabels() {
        // The activity is built but not set up, since it is only passed as a context.
        Activity a = Robolectric.buildActivity(Activity.class).get();
        List<SpinnerListData> rooms = SpinnerListData.getRooms(a);
        assertEquals("ixdelor_living_room", rooms.get(0).getValue());
        assertEquals("gateway", SpinnerListData.getBoxes(ctx).get(0).toString());
        List<SpinnerListData> types = SpinnerListData.getDeviceTypes(ctx);
        assertEquals(39, types.size());
        // A key padded with spaces still finds the 2.4GDimmer5 entry at position 33.
        assertEquals(33, SpinnerListData.getDataPosition(types, " 2.4GDimmer5 "));
        assertEquals("One-gang switch", types.get(SpinnerListData.getDataPosition(types, "WallSwitch1s")).toString());
        // The key NONE maps to position 0.
        assertEquals(0, SpinnerListData.getDataPosition(types, "NONE"));
        List<Map<String, String>> safety = SpinnerListData.getSafetyTypes(ctx);
        // The eight safety types are maps, and the third one's type is PIR_SENSOR.
        assertEquals(Arrays.asList(8, "PIR_SENSOR"), Arrays.asList(safety.size(), safety.get(2).get("type")));
        List<Map<String, String>> ir = SpinnerListData.getIRTypes(ctx);
        assertEquals(Arrays.asList(12, ctx.getString(R.string.zq_light_group)), Arrays.asList(ir.size(), ir.get(7).get("name")));
    }
}
