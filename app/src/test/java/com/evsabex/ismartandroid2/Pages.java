package com.evsabex.ismartandroid2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.ixdelor.ismartandroid2.model.Device;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Opens the app's device pages as the app opens them, on a fresh data folder, logged in as alice;
 * closes what a test opened.
 */
abstract class Pages {
    final Deque<AutoCloseable> closers = new ArrayDeque<AutoCloseable>();
    Context ctx;

    /** Each test has a new app data folder: the singletons opened on the last one are dropped. */
    @Before
    public void setUp() throws Exception {
        StartTest.freshStores();
        ctx = RuntimeEnvironment.getApplication();
        StartTest.storeLogin("alice", "secret");
    }

    @After
    public void tearDown() throws Exception {
        while (!closers.isEmpty()) {
            closers.pop().close();
        }
    }

    /** A device of the current room, as its add screen stores it. */
    static String add(String rctype, String uid, String password) {
        Device d = new Device();
        d.setName(rctype + " " + uid);
        d.setRctype(rctype);
        d.setAddr(uid);
        d.setSystemid(password);
        iSmartApplication.getApp().getCurrentRoom().addDevice(iSmartApplication.getApp(), d, null);
        return d.getName();
    }

    /** Taps the named device in the home list: the intent of the screen it opens. */
    static Intent tapInHome(String name) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeContentfragment.instantiation(1)).commitNow();
        ListView list = (ListView) host.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        return shadowOf(host).getNextStartedActivity();
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        final ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        closers.push(() -> c.pause().stop().destroy());
        return c.get();
    }

    /** Destroys the doorbell page and waits for its background disconnect. */
    void close(DoorBellActivity page) throws Exception {
        page.finish();
        closers.pop().close();
        Field f = DoorBellActivity.class.getDeclaredField("mService");
        f.setAccessible(true);
        assertTrue(((ExecutorService) f.get(page)).awaitTermination(5, TimeUnit.SECONDS));
    }
}
