/*
 * Drives the app from its launcher screen under Robolectric with native graphics. It starts
 * account, control and gateway servers, registers the gateway with the control server, and adds
 * and stores the "demo" login before SplashActivity is built. It then walks through up to eight
 * screens. For each screen, show idles the main looper, prints every visible non-empty TextView by
 * walking the view tree in texts, and draws the decor view into a PNG. The walk ends early when
 * moving to the next screen throws an AssertionError, and the three servers are closed after the
 * loop.
 */
package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsabex.ismartandroid2.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.AccountServerStandIn;
import standin.ControlServerStandIn;
import standin.GatewayStandIn;

/**
 * The app's start here (no test): starts the stand-ins on loopback, opens the launcher screen as
 * the Android launcher would, follows it to the next screen and prints what each shows; screenshots
 * go to target/screens/. The settings (ismart-server.properties) point the app at the stand-ins;
 * the account "demo"/"demo123" is logged in from a previous run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AccountServerStandIn account = StartTest.accountServer();
        ControlServerStandIn control = new ControlServerStandIn(14001, 4002);
        GatewayStandIn gateway = new GatewayStandIn("00AB12CD34EF0001", 0, "127.255.255.255");
        control.register(gateway);
        account.add("demo", "demo123", "demo@example.com", 0);
        // The login is stored before buildActivity, because setup() runs the splash screen's
        // lifecycle at once.
        StartTest.storeLogin("demo", "demo123");
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most eight screens are shown. An AssertionError from StartTest.next or StartTest.open
        // ends the walk instead of failing the run.
        for (int i = 0; i < 8; i++) {
            show(screen);
            try {
                screen = StartTest.open(StartTest.next(screen));
            } catch (AssertionError e) {
                break;
            }
        }
        gateway.close();
        control.close();
        account.close();
    }

    private static void show(Activity a) throws Exception {
        // Runs pending main-looper work first, so that posted UI updates are in the view tree
        // before it is printed and drawn.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getSimpleName());
        texts(root);
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out by hand at the full display size, since drawing
        // needs sizes. EXACTLY fixes it to w by h.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Screenshots are named by the activity's simple name, so a screen class seen twice
        // overwrites its earlier file.
        FileOutputStream out = new FileOutputStream(new File(dir, a.getClass().getSimpleName() + ".png"));
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void texts(View v) {
        // A view that is not VISIBLE stops the walk for its whole subtree, so its children are
        // never printed even if they are visible.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
