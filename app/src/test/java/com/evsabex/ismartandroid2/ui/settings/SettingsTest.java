/*
 * Tests the settings tab and its screens against the account server from StartTest, which is
 * closed after each test. login() logs in on that server, sets the app user and stores the
 * credentials in the CONFIG preferences, which the account and reset screens read. Screens are
 * driven by clicks, and the results of dialogs are fed back with receiveResult. next() takes
 * started intents in order, so each check follows the order in which the screen starts things.
 */
package com.evsabex.ismartandroid2.ui.settings;

import static com.evsabex.ismartandroid2.StartTest.next;
import static com.evsabex.ismartandroid2.StartTest.type;
import static com.ixdelor.ismartandroid2.NetworkCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StartTest;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.AppKeyPassActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.AppLockActivity;
import com.evsabex.ismartandroid2.ui.fragment.SettingFragment;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.LoginDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixdelor.ismartandroid2.utils.Encoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServerStandIn;

import java.time.Duration;

/**
 * The settings tab's screens: account, password, app settings, QR code, app lock, gateway dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Holds the accounts the tests check: password, uploaded configuration and app key.
     */
    private AccountServerStandIn server;
    private iSmartApplication app;
    /**
     * The CONFIG preferences, which hold login_password, localDataChanged, the switch flags and
     * the app-lock pin.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = StartTest.accountServer();
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Sets up both the server side and the local side of a login, because the screens read the
     * name and email from the app user and the password from the preferences.
     */
    private void login(String name, String password, String email) throws Exception {
        StartTest.login(server, name, password, email);
        iSmartUser user = new iSmartUser();
        user.setUserName(name);
        user.setEmail(email);
        app.setIsmartuser(user);
        StartTest.storeLogin(name, password);
    }

    @Test
    public void settingsTabOpensEachSettingScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingFragment tab = new SettingFragment();
        // commitNow attaches the fragment at once, so its list exists before it is looked up. Rows
        // 0 to 4 open the five screens in this order.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ListView list = (ListView) tab.getView().findViewById(R.id.list);
        String[] screens = {"UserSettingActivity", "AddDeviceActivity", "SettingItemActivity", "UserQRActivity", "AppLockActivity"};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            assertTrue(shadowOf(host).getNextStartedActivity().getComponent().getClassName().endsWith("." + screens[i]));
        }
    }

    @Test
    public void accountScreenChangesThePasswordAndLogsOutAfterUploadingChanges() throws Exception {
        login("ann", "secret1", "ann@home");
        // With local data marked as changed, logout asks to sync before leaving.
        prefs.edit().putBoolean("localDataChanged", true).commit();
        UserSettingActivity account = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals("ann", ((TextView) account.findViewById(R.id.account_name)).getText().toString());
        assertEquals("ann@home", ((TextView) account.findViewById(R.id.account_email)).getText().toString());
        // The QR row and the association row both open UserQRActivity, while the package row opens
        // the scanner.
        int[] rows = {R.id.layout_qr, R.id.package_layout, R.id.account_association_layout};
        String[] screens = {"UserQRActivity", "MipcaActivityCapture", "UserQRActivity"};
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            assertTrue(next(account).getComponent().getClassName().endsWith("." + screens[i]));
        }

        account.findViewById(R.id.password_layout).performClick();
        Intent change = next(account);
        assertEquals("ann@home", change.getStringExtra("UserEmail"));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, change).setup().get();
        type(reset, R.id.reset_old_password, "wrong1");
        // A three-letter new password leaves OK unclickable. Matching eight-character entries in
        // both new fields make it clickable.
        type(reset, R.id.reset_password, "abc");
        assertFalse(reset.findViewById(R.id.ok).isClickable());
        type(reset, R.id.reset_password, "newpass1");
        type(reset, R.id.reset_pass_again, "newpass1");
        assertTrue(reset.findViewById(R.id.ok).isClickable());
        reset.findViewById(R.id.ok).performClick();
        Intent tip = next(reset);
        // A wrong old password gives a failed TipDialog with err_wrong_password, and nothing is
        // changed.
        assertFalse(tip.getBooleanExtra("success", true));
        assertEquals(reset.getString(R.string.err_wrong_password), tip.getStringExtra("TipMessage"));
        type(reset, R.id.reset_old_password, "secret1");
        reset.findViewById(R.id.ok).performClick();
        tip = next(reset);
        assertTrue(tip.getBooleanExtra("success", false));
        // Success updates both the server account and the stored login_password.
        assertEquals("newpass1", server.accounts.get("ann").password);
        assertEquals("newpass1", prefs.getString("login_password", null));
        shadowOf(reset).receiveResult(tip, TipDialog.SUCCESS, null);
        assertTrue(reset.isFinishing());

        // Logout first asks for confirmation, then shows a dialog whose sure text is sync.
        // Confirming that uploads the configuration, clears the password and the user, and starts
        // the splash screen.
        account.findViewById(R.id.exit_btn).performClick();
        shadowOf(account).receiveResult(next(account), DelDialog.RESULTCODE, null);
        Intent sync = next(account);
        assertEquals(account.getString(R.string.sync), sync.getStringExtra("sureText"));
        shadowOf(account).receiveResult(sync, DelDialog.RESULTCODE, null);
        Intent splash = next(account);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertNotNull(server.accounts.get("ann").configuration);
        assertNull(prefs.getString("login_password", null));
        assertNull(app.getIsmartuser());
        assertTrue(account.isFinishing());

        // Once the splash screen has run its posted work, it shows its login panel.
        SplashActivity start = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.findViewById(R.id.login_panel).getVisibility());
    }

    @Test
    public void logoutUploadRefusedBySessionEndsTheWait() throws Exception {
        // logged in before, but the server no longer knows the session: the upload answers 401
        iSmartUser user = new iSmartUser();
        user.setUserName("gone");
        app.setIsmartuser(user);
        prefs.edit().putBoolean("localDataChanged", true).commit();
        UserSettingActivity account = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        account.findViewById(R.id.exit_btn).performClick();
        shadowOf(account).receiveResult(next(account), DelDialog.RESULTCODE, null);
        shadowOf(account).receiveResult(next(account), DelDialog.RESULTCODE, null);
        // The upload is answered asynchronously, so the test waits for the failure toast, and the
        // screen stays open.
        await(() -> account.getString(R.string.sync_failed_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(account.isFinishing());

        // with no user left: the password row still opens, and logout goes on without the upload
        UserSettingActivity noUser = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        noUser.findViewById(R.id.password_layout).performClick();
        // With no user there is no email to pass to the password screen.
        assertNull(next(noUser).getStringExtra("UserEmail"));
        noUser.findViewById(R.id.exit_btn).performClick();
        shadowOf(noUser).receiveResult(next(noUser), DelDialog.RESULTCODE, null);
        shadowOf(noUser).receiveResult(next(noUser), DelDialog.RESULTCODE, null);
        await(() -> noUser.getString(R.string.log_out_err).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        server.add("bob", "oldpass1", "bob@home", 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        // Confirming with an empty field only shows field_empty.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.field_empty), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.forget_password).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("bob@home");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final AlertDialog first = ask;
        // The code request is asynchronous, and the second dialog, which asks for the code,
        // appears once it returns.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(server.verifyCode("bob@home"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = next(login);
        assertEquals("bob@home", open.getStringExtra("UserEmail"));

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, open).setup().get();
        assertEquals(reset.getString(R.string.find_password), ((TextView) reset.findViewById(R.id.title)).getText().toString());
        // In find-password mode the old-password field is hidden, and an empty new password gives
        // the must-not-same toast and starts nothing.
        assertEquals(View.GONE, reset.findViewById(R.id.reset_old_password_view).getVisibility());
        reset.findViewById(R.id.ok).performClick();
        assertEquals(reset.getString(R.string.old_password_must_not_same), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reset).getNextStartedActivity());
        type(reset, R.id.reset_password, "newpass2");
        type(reset, R.id.reset_pass_again, "newpass2");
        reset.findViewById(R.id.ok).performClick();
        assertTrue(next(reset).getBooleanExtra("success", false));
        assertEquals("newpass2", server.accounts.get("bob").password);
        // with the server gone the reset fails as such
        server.close();
        reset.findViewById(R.id.ok).performClick();
        assertEquals(reset.getString(R.string.reset_password_failed), next(reset).getStringExtra("TipMessage"));
    }

    @Test
    public void appSettingsKeepTheSwitchesAndTheEnvironmentStandard() throws Exception {
        ActivityController<SettingItemActivity> c = Robolectric.buildActivity(SettingItemActivity.class).setup();
        SettingItemActivity settings = c.get();
        Switch vibrator = (Switch) settings.findViewById(R.id.vibratorBtn);
        // Vibration starts checked. After both clicks the stored VIBRATOR and SHAKE keys read
        // true, while the app's live flags read false.
        assertTrue(vibrator.isChecked());
        vibrator.performClick();
        settings.findViewById(R.id.shakeBtn).performClick();
        assertTrue(prefs.getBoolean(SettingItemActivity.VIBRATOR, false));
        assertTrue(prefs.getBoolean(SettingItemActivity.SHAKE, false));
        assertFalse(app.enableVibrator);
        assertFalse(app.enableShake);

        settings.findViewById(R.id.enviroment_data_choose).performClick();
        EnviromentDataStandardActivity choose = Robolectric.buildActivity(EnviromentDataStandardActivity.class, next(settings)).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.list);
        // Picking entry 1 finishes the chooser. Pausing and resuming the settings screen makes it
        // show the stored choice.
        list.performItemClick(null, 1, 1);
        assertTrue(choose.isFinishing());
        c.pause().resume();
        String[] standards = settings.getResources().getStringArray(R.array.enviroment_standard_array);
        assertEquals(standards[1], ((TextView) settings.findViewById(R.id.data_standard)).getText().toString());

        // A fresh screen reads the switches and the standard back from the preferences.
        SettingItemActivity again = Robolectric.buildActivity(SettingItemActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.vibratorBtn)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.shakeBtn)).isChecked());
        assertEquals(standards[1], ((TextView) again.findViewById(R.id.data_standard)).getText().toString());
    }

    @Test
    public void myQrCodeCarriesTheServerReplyWithTheUserName() throws Exception {
        login("cat", "secret3", "cat@home");
        UserQRActivity qr = Robolectric.buildActivity(UserQRActivity.class).setup().get();
        final ImageView image = (ImageView) qr.findViewById(R.id.qrcode);
        // The QR image is set after the server replies, so the test waits for it.
        await(() -> image.getDrawable() != null);
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bmp.getWidth(), h = bmp.getHeight();
        // The bitmap is 42 pixels taller than it is wide; rows 20 to 39 of it are checked below
        // for the drawn name.
        assertEquals(w + 36 + 6, h);
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        // Decodes the image with ZXing. The text is a fixed prefix followed by the JSON reply,
        // whose userName and appKey must match the server account.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        String prefix = "http://weixin.qq.com/r/example-account";
        assertTrue(text.startsWith(prefix));
        JSONObject reply = JSONObject.parseObject(text.substring(prefix.length()));
        assertEquals("cat", reply.getString("userName"));
        assertEquals(server.accounts.get("cat").appKey, reply.getString("appKey"));
        boolean written = false;
        for (int y = 20; y < 40; y++) {
            for (int x = 0; x < w; x++) {
                // A pixel whose low byte is below 0x80 is dark, so any dark pixel in these rows
                // shows that text was drawn there.
                written |= (pixels[y * w + x] & 0xFF) < 0x80;
            }
        }
        assertTrue("the user name is drawn", written);
    }

    @Test
    public void appLockIsSetWithAPinOrAFingerprintAndTurnedOff() throws Exception {
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        Switch sw = (Switch) lock.findViewById(R.id.vibratorBtn);
        // Turning the lock on asks for a pin.
        sw.performClick();
        Intent setPin = next(lock);
        AppKeyPassActivity pin = Robolectric.buildActivity(AppKeyPassActivity.class, setPin).setup().get();
        type(pin, R.id.password_text, "123456");
        // Between the two entries of the same pin, the looper runs for one second so that whatever
        // the first entry posted with a delay gets handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(pin, R.id.password_text, "123456");
        assertEquals(AppKeyPassActivity.KEY_SMAE, shadowOf(pin).getResultCode());
        // The pin is stored DES-encrypted through Encoder. Passing the KEY_SMAE result back turns
        // FINGER on and checks the switch.
        assertEquals(Encoder.encryptDES("123456"), prefs.getString(AppKeyPassActivity.APP_LOCK_PASS, ""));
        shadowOf(lock).receiveResult(setPin, shadowOf(pin).getResultCode(), null);
        assertTrue(prefs.getBoolean(AppLockActivity.FINGER, false));
        assertTrue(sw.isChecked());
        // Turning the switch off clears both the FINGER key and the app's live flag.
        sw.performClick();
        assertFalse(prefs.getBoolean(AppLockActivity.FINGER, true));
        assertFalse(app.enableFinger);

        FingerprintManager fm = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager finger = Shadow.extract(fm);
        // With detected hardware and one enrolled fingerprint, turning the lock on waits for an
        // authentication. A successful one sets FINGER and the live flag.
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        sw = (Switch) lock.findViewById(R.id.vibratorBtn);
        sw.performClick();
        finger.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(AppLockActivity.FINGER, false));
        assertTrue(app.enableFinger);
        sw.performClick();
        assertFalse(prefs.getBoolean(AppLockActivity.FINGER, true));
    }

    @Test
    public void gatewayLoginAndWifiDialogsReadBackWhatWasEntered() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LoginDialog login = new LoginDialog(a);
        login.show();
        assertFalse(login.findViewById(R.id.loginBtn).isClickable());
        // Once both fields are filled the login button becomes clickable. The password is trimmed,
        // so " 1234 " reads back as "1234". Clicking records the login and dismisses the dialog.
        login.setAccountInfo("admin", " 1234 ");
        assertTrue(login.findViewById(R.id.loginBtn).isClickable());
        assertEquals("admin", login.getAccount());
        assertEquals("1234", login.getPassword());
        login.findViewById(R.id.loginBtn).performClick();
        assertTrue(login.getLogin());
        assertFalse(login.isShowing());

        // Mode 1 turns the dialog into a Wi-Fi form with its own title and SSID hint.
        LoginDialog wifi = new LoginDialog(a, 1);
        wifi.show();
        assertEquals(a.getString(R.string.gateway_wifi_connect), ((TextView) wifi.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(a.getString(R.string.ssid), ((EditText) wifi.findViewById(R.id.gateway_account)).getHint().toString());
        // An empty password keeps the button off, and typing into the field turns it on.
        wifi.setAccountInfo("HomeWifi", "");
        assertFalse(wifi.findViewById(R.id.loginBtn).isClickable());
        ((EditText) wifi.findViewById(R.id.gateway_passward)).setText("wifi-pass");
        assertTrue(wifi.findViewById(R.id.loginBtn).isClickable());
        wifi.findViewById(R.id.loginBtn).performClick();
        assertTrue(wifi.getLogin());
        assertEquals("HomeWifi", wifi.getAccount());
        assertEquals("wifi-pass", wifi.getPassword());
    }

    @Test
    public void confirmWaitDialogShowsItsWaitingTextAfterConfirm() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] confirmed = new int[1];
        ConfirmWaitDialog d = new ConfirmWaitDialog(a, "add?", "adding", new ConfirmWaitDialog.OnConfirmWaitDialogListener() {
            @Override
            public void confirm(ConfirmWaitDialog dlg) {
                confirmed[0]++;
            }

            @Override
            public void cancel(ConfirmWaitDialog dlg) {
            }
        }, R.style.dialog, 720);
        d.show();
        // Confirming calls the listener once, disables the sure button and shows the waiting text.
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals(1, confirmed[0]);
        assertFalse(d.findViewById(R.id.btn_sure).isEnabled());
        assertEquals("adding", ((TextView) d.findViewById(R.id.waiting_tip_text)).getText().toString());
    }
}
