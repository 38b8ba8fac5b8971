/*
 * Robolectric tests of the gateway network layer: LAN search, gateway status (0 offline, 1 local,
 * 2 through the control server), sending and buffering device commands, learn mode, the class that
 * DeviceFactory picks for each type, and image cache eviction. GatewayManager and
 * NetworkServiceConnector are singletons shared by every test. For that reason tearDown removes
 * each gateway MAC, closes the gateways and the control server, and drops pending queries. The
 * static await() pumps the main looper while the background threads run. AccountAndPushTest uses
 * it as well.
 */
package com.ixdelor.ismartandroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.device.*;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.response.SmartAirSwitchStatus;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.LruCacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ControlServerStandIn;
import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {
    /**
     * This is a loopback-range broadcast address, so the search packets stay on this host.
     */
    private static final String BROADCAST = "127.255.255.255";
    /**
     * Each gateway made through gateway() is recorded here so that tearDown can delete it from the
     * connector and close it.
     */
    private final List<GatewayStandIn> gateways = new CopyOnWriteArrayList<GatewayStandIn>();
    private ControlServerStandIn control;
    /**
     * These singletons keep their state between tests, which is why the cleanup in tearDown
     * matters.
     */
    private final GatewayManager manager = GatewayManager.getInstance();
    private final NetworkServiceConnector net = NetworkServiceConnector.getInstance();

    private GatewayStandIn gateway(String mac, int version) throws Exception {
        GatewayStandIn gw = new GatewayStandIn(mac, version, BROADCAST);
        gateways.add(gw);
        return gw;
    }

    @After
    public void tearDown() {
        for (GatewayStandIn gw : gateways) {
            // The MAC is deleted from the shared gateway list before the gateway closes, so the
            // next test does not see it.
            net.deleteGateway(gw.mac);
            gw.close();
        }
        // Only the status test creates a control server, so this is null in every other test.
        if (control != null) {
            control.close();
        }
        dropQueries();
    }

    /** Drops the queries still waiting for a reply, so that none times out in the next test and marks its gateway offline. */
    public static void dropQueries() {
        // Clears each value of seqH from 1 to 255.
        for (int seqH = 1; seqH <= 0xFF; seqH++) {
            NetworkServiceConnector.getInstance().clearSameTypePacket(seqH);
        }
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // Runs at most 200 rounds. Each round advances the main looper clock by 50 ms, so delayed
        // posts such as timeouts fire, and then sleeps 50 ms of real time for the socket threads.
        // The loop stops early once done is true.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checks done one last time, so a condition that turns true during the last round still
        // passes, and one that never does fails with "timed out".
        assertTrue("timed out", done.call());
    }

    /**
     * Lets the element type be inferred from the declaration it is assigned to.
     */
    static <T> Recorder<T> recorder() {
        return new Recorder<T>();
    }

    /**
     * Keeps successes and failures in separate lists. Both are copy-on-write because the callbacks
     * add to them while await polls them from the test thread.
     */
    static class Recorder<T> implements DeviceListener<T> {
        final List<T> ok = new CopyOnWriteArrayList<T>();
        final List<T> failed = new CopyOnWriteArrayList<T>();

        public void onSuccess(T r) {
            ok.add(r);
        }

        public void onFail(T r) {
            failed.add(r);
        }
    }

    @Test
    public void searchFindsEachGatewayButTheIgnoredOnes() throws Exception {
        // Gateway a reports version 16 and gateway b reports version 0, so the version check below
        // identifies which reply came from a.
        GatewayStandIn a = gateway("00AA000000000001", 16), b = gateway("00AA000000000002", 0);
        final Recorder<GatewayResponse> found = recorder();
        Gateway gw = new Gateway();
        gw.setListener(found);
        // An empty MAC filter is expected to find both gateways.
        gw.searchGatewayInLan("");
        await(() -> found.ok.size() == 2);
        // The two replies can arrive in either order, so the one for a is chosen by its MAC.
        GatewayResponse r = found.ok.get(0).getMac().equals(a.mac) ? found.ok.get(0) : found.ok.get(1);
        assertEquals("127.0.0.1", r.getIp());
        assertEquals(a.getPort(), r.getPort());
        assertEquals(16, r.getVersion());

        final Recorder<GatewayResponse> again = recorder();
        gw.setListener(again);
        // Passing a's MAC makes the search skip it, and only b answers.
        gw.searchGatewayInLan(a.mac);
        await(() -> again.ok.size() == 1);
        // Waits a further 300 ms so that a late reply from a would show up in the count.
        Thread.sleep(300);
        assertEquals(1, again.ok.size());
        assertEquals(b.mac, again.ok.get(0).getMac());
    }

    @Test
    public void statusIsLocalRemoteOrOfflineAndListenersAreTold() throws Exception {
        GatewayStandIn local = gateway("00BB000000000001", 0);
        // Adds one device of type 0x10 and version 0x10, which the status is expected to report
        // back.
        local.addDevice("00BB0000000000A1", 0x10, 0x10);
        final List<Integer> changes = new CopyOnWriteArrayList<Integer>();
        // Records the online status after every change, so the test can check that the listener
        // was told about status 1.
        manager.registerGateStatusChangedListner((g, old) -> changes.add(g.getOnlineStatus()));
        // With Wi-Fi connected, the gateway is expected to be reached over the LAN and get status
        // 1.
        manager.setNetworkType(GConstant.NetworkType.WifiConnected);
        // a lower-case MAC is stored upper-cased and still refreshed at once
        net.addGateway(local.mac.toLowerCase());
        // The status is looked up by the upper-case MAC, even though it was added in lower case.
        final GatewayStatus ls = net.getGatewayStatus(local.mac);
        await(() -> ls.getOnlineStatus() == 1);
        assertEquals(local.getPort(), ls.getLocalPort());
        assertEquals(1, ls.getDeviceList().size());
        assertEquals(0x10, ls.getDeviceList().get(0).deviceType);
        assertTrue(changes.contains(1));

        control = new ControlServerStandIn(14001, 4002);
        GatewayStandIn remote = gateway("00BB000000000002", 0);
        control.register(remote);
        // On a mobile network the gateway is reached through the control server, which gives
        // status 2 and the server's address.
        manager.setNetworkType(GConstant.NetworkType.MobileConnected);
        net.addGateway(remote.mac);
        final GatewayStatus rs = net.getGatewayStatus(remote.mac);
        await(() -> rs.getOnlineStatus() == 2);
        assertEquals("127.0.0.1", rs.getControlSrvIpaddr());

        // No gateway answers this MAC, so its query times out (await advances the looper clock)
        // and the status ends at 0.
        net.addGateway("00BB0000000000FF");
        final GatewayStatus gone = net.getGatewayStatus("00BB0000000000FF");
        await(() -> gone.getOnlineStatus() == 0);
        net.deleteGateway(gone.getMac());
        // RefreshGatewayStatus(null) returns true while a network type is set and false once it is
        // NoNetwork.
        assertTrue(manager.RefreshGatewayStatus(null));
        manager.setNetworkType(GConstant.NetworkType.NoNetwork);
        assertFalse(manager.RefreshGatewayStatus(null));
    }

    @Test
    public void commandsAreAnsweredFailedOrHeldUntilTheGatewayIsKnown() throws Exception {
        GatewayStandIn gw = gateway("00CC000000000001", 0);
        // The last argument, 70, is the signal value that the reply status is later expected to
        // carry.
        gw.addDevice("00CC0000000000A1", 0x15, 0, (byte) 0, (byte) 70);
        manager.setNetworkType(GConstant.NetworkType.WifiConnected);
        // The status is put straight into the list without being refreshed, so the gateway is not
        // yet known to be reachable.
        net.getGatewayList().add(new GatewayStatus(gw.mac, -1));

        SmartDevice airSwitch = (SmartDevice) DeviceFactory.buildDevice(0x15, 0, "00CC0000000000A1", gw.mac);
        final Recorder<SmartAirSwitchStatus> r = recorder();
        airSwitch.setListener(r);
        // 1 << 2 is 4, which sets bit 2. isOn(2) below reads that same bit.
        airSwitch.turnOn(1 << 2);
        // The command is held in packetBufferQueue because the gateway status is still unknown.
        await(() -> net.packetBufferQueue.size() == 1);
        // Once the refresh reaches the gateway, the held command is sent and answered, and the
        // queue is expected to be empty.
        manager.RefreshGatewayStatus(gw.mac);
        await(() -> r.ok.size() == 1);
        assertTrue(r.ok.get(0).isOn(2));
        assertEquals(70, r.ok.get(0).getSignal());
        assertTrue(net.packetBufferQueue.isEmpty());

        // The first failure comes from a device address the gateway does not have. The second
        // comes from a gateway MAC that is not in the list at all.
        SmartDevice unknown = (SmartDevice) DeviceFactory.buildDevice(0x15, 0, "00CC0000000000B1", gw.mac);
        unknown.setListener(r);
        unknown.turnOff(0);
        SmartDevice noGateway = (SmartDevice) DeviceFactory.buildDevice(0x15, 0, "00CC0000000000A1", "00CC0000000000FF");
        noGateway.setListener(r);
        noGateway.queryStatus();
        await(() -> r.failed.size() == 2);
    }

    @Test
    public void learnModeReportsFoundDevices() throws Exception {
        GatewayStandIn gw = gateway("00DD000000000001", 0);
        manager.setNetworkType(GConstant.NetworkType.WifiConnected);
        net.addGateway(gw.mac);
        // Learn mode is only started after the gateway is online locally.
        await(() -> net.getGatewayStatus(gw.mac).getOnlineStatus() == 1);
        Gateway g = new Gateway(gw.mac);
        final Recorder<GatewayResponse> r = recorder();
        g.setListener(r);
        // Once started, learning is expected to set the gateway's learning flag. The device is
        // added only after that, so it is reported as a new find.
        g.startQueryDevice();
        await(() -> gw.learning);
        gw.addDevice("00DD0000000000A1", 0x10, 0x85);
        // Replies may arrive with an empty device list, so the wait is for a reply that lists
        // exactly one device.
        await(() -> {
            for (GatewayResponse resp : r.ok) {
                if (resp.getDeviceList().size() == 1) {
                    return true;
                }
            }
            return false;
        });
        // If several replies list one device, the last of them is kept.
        FoundDevice d = null;
        for (GatewayResponse resp : r.ok) {
            if (resp.getDeviceList().size() == 1) {
                d = resp.getDeviceList().get(0);
            }
        }
        assertEquals("00DD0000000000A1", d.deviceMac);
        assertEquals(0x10, d.deviceType);
        assertEquals(0x85, d.deviceVersion);
        // Stopping is expected to clear the gateway's learning flag.
        g.stopQueryDevice();
        await(() -> !gw.learning);
    }

    @Test
    public void factoryBuildsTheClassOfEachTypeAndVersion() {
        // Both type and version select the class. For example, type 0x10 gives YWLight at version
        // 0x21, RGBYWLightControl at 0x85 and RGBLight at 0x01.
        assertTrue(DeviceFactory.buildDevice(0xF520, 0, "A1", "G") instanceof Fan);
        assertTrue(DeviceFactory.buildDevice(0x18, 0x10, "A1", "G") instanceof SmartWallSwitch);
        assertTrue(DeviceFactory.buildDevice(0x1F, 0x01, "A1", "G") instanceof WallSwitch);
        assertTrue(DeviceFactory.buildDevice(0x10, 0x21, "A1", "G") instanceof YWLight);
        assertTrue(DeviceFactory.buildDevice(0x10, 0x85, "A1", "G") instanceof RGBYWLightControl);
        assertTrue(DeviceFactory.buildDevice(0x10, 0x01, "A1", "G") instanceof RGBLight);
        assertTrue(DeviceFactory.buildDevice(0x41, 0x20, "A1", "G") instanceof PowerControl);
        assertTrue(DeviceFactory.buildDevice(0x00, 0x30, "A1", "G") instanceof GatewayInterBox);
        // An exact class check is used here, so an instance of any subclass of Gateway would fail
        // it.
        assertTrue(DeviceFactory.buildDevice(0x00, 0x01, "A1", "G").getClass() == Gateway.class);
        // For type 0xF542 the address decides the class: "A1&A2", with two parts, gives
        // DoubleCurtain, and "A1&" gives exactly Curtain.
        assertTrue(DeviceFactory.buildDevice(0xF542, 0, "A1&A2", "G") instanceof DoubleCurtain);
        assertTrue(DeviceFactory.buildDevice(0xF542, 0, "A1&", "G").getClass() == Curtain.class);
        assertTrue(DeviceFactory.buildDevice(0x15, 0, "A1", "G") instanceof SmartAirSwitch);
        // A type with no mapping gives null rather than a default device.
        assertNull(DeviceFactory.buildDevice(0x7777, 0, "A1", "G"));
        DeviceInfo info = new DeviceInfo();
        info.setDevicetype(0xF221);
        info.setAddr("A1");
        // The DeviceInfo overload takes its type and address from the info object.
        assertTrue(DeviceFactory.buildDevice(info, "G") instanceof CellingLamp);
    }

    @Test
    public void aBitmapEvictedFromTheImageCacheStaysDrawable() {
        Context ctx = RuntimeEnvironment.getApplication();
        // a memory class of 1 MB leaves the cache 128 KB, about three 96 x 96 pictures
        Shadows.shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(1);
        // Clearing the singleton makes getInstance build a new cache with the 1 MB memory class.
        // It is cleared again at the end so that later tests do not get this small cache.
        ReflectionHelpers.setStaticField(LruCacheManager.class, "mInatance", null);
        LruCacheManager cache = LruCacheManager.getInstance(ctx);
        // The first picture loaded is the one the next five loads push out of the cache.
        Bitmap shown = cache.get("" + R.drawable.ic_fingerprint);
        for (int id : new int[]{R.drawable.voice_circle, R.drawable.voice_loading, R.drawable.doorbell_deault,
                R.drawable.voice_button, R.drawable.scene_eat_selector}) {
            cache.get("" + id);
        }
        // The internal LruCache is read through reflection so that its snapshot can be searched
        // for the first bitmap.
        LruCache<String, Bitmap> lru = ReflectionHelpers.getField(cache, "mLruCache");
        assertFalse("evicted", lru.snapshot().containsValue(shown));
        // Eviction must not recycle the bitmap, because a view may still be drawing it.
        assertFalse(shown.isRecycled());
        ReflectionHelpers.setStaticField(LruCacheManager.class, "mInatance", null);
    }
}
