/*
 * Starts MainActivity end to end under Robolectric, with a local game server and billing service
 * installed. It checks that the game reaches the runtime, whose view here shows the entry URL and
 * the answers to interface calls as text. Each test resets the server, RuntimeHost's static
 * registry and PlatformInfo's cached platform. It then drives the activity through permission
 * results, dialogs, the back key and interface calls. Asynchronous work is awaited by running the
 * main looper with Wait until a view or dialog appears.
 */
package org.egret.launcher.muyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldeno.moduel.login.SelectorLoginDialog;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.ui.widget.CHAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

import org.egret.launcher.egret_android_launcher.RuntimeHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import standin.BillingStandIn;
import standin.GameServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() throws Exception {
        GameServer.start().reset();
        BillingStandIn.install();
        RuntimeHost.getInterfaces().clear();
        setStatic(RuntimeHost.class, "interfaceNames", "");
        // The clipboard listener is added once per process; this sandbox has a new clipboard.
        setStatic(PlatformInfo.class, "platform", null);
    }

    /**
     * Writes a private static field by reflection; the value may be null, as it is for
     * PlatformInfo.platform.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The root layout: the runtime view and the welcome web view. */
    private static ViewGroup root(MainActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The runtime's view once it is the only one left, else null. */
    private static TextView runtimeView(MainActivity activity) {
        ViewGroup root = root(activity);
        // While the welcome web view still sits beside the runtime view the root has two children,
        // so null here means the game has not taken over yet.
        if (root.getChildCount() != 1 || !(root.getChildAt(0) instanceof FrameLayout)) {
            return null;
        }
        // The runtime's text view is the FrameLayout's first child. Its text starts with the entry
        // line and gains a line per answer.
        return (TextView) ((FrameLayout) root.getChildAt(0)).getChildAt(0);
    }

    private static MainActivity start() {
        // The storage permission is granted before the activity is built, so it can go straight on
        // to load the runtime; startup is polled for up to 30 seconds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> runtimeView(activity) != null, 30000);
        return activity;
    }

    private static void call(String name, String data) {
        RuntimeHost.getInterfaces().get(name).callback(data);
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // Only the newest dialog counts, and it must be of the wanted type and still showing, so
        // an older dialog of that type does not satisfy the wait.
        Wait.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 30000);
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForAnswer(MainActivity activity, String line) {
        // Answers are matched after a newline, so the entry line never counts. Only the start of
        // an answer is given when the rest varies, such as a token.
        Wait.until(() -> runtimeView(activity).getText().toString().contains("\n" + line), 30000);
    }

    @Test
    public void startsTheGameInTheRuntimeFromTheCopiedJar() {
        MainActivity activity = start();

        assertEquals("Entry: http://localhost/game/index.html", runtimeView(activity).getText().toString());
        assertTrue(new File(activity.getFilesDir(), "egret-dex.jar").isFile());
        // Each of these names, including the two @-prefixed ones, must be registered by the time
        // the runtime view shows.
        for (String name : new String[]{"login", "onlinePay", "hasNotchScreen", "@egretGameStarted", "@interfaceCounter"}) {
            assertTrue(name, RuntimeHost.getInterfaces().containsKey(name));
        }
        assertSame(activity, MainActivity.getActivity());
    }

    @Test
    public void loadsTheRuntimeOnceThePermissionIsGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the grant the activity asks for the storage permission and leaves the welcome
        // view in place.
        Wait.until(() -> shadowOf(activity).getLastRequestedPermission() != null, 30000);
        assertEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(runtimeView(activity));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // The grant is recorded before the result is delivered, and the runtime view must then
        // appear.
        activity.onRequestPermissionsResult(1110, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Wait.until(() -> runtimeView(activity) != null, 30000);
    }

    @Test
    public void closesAfterTheUpdateDialogWithoutLoadingTheRuntime() {
        // A latest version of 999 makes the server report an update. Confirming the update dialog
        // must close the activity before any permission is requested.
        GameServer.start().setLatestVersion(999);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shown(CHAlertDialog.class).findViewById(R.id.ch_dialog_alert_ok).performClick();

        Wait.until(activity::isFinishing, 5000);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void backKeyAsksToLogOutAndThenCloses() {
        MainActivity activity = start();

        // The back key opens the logout dialog, and confirming it finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(LogoutDialog.class).findViewById(R.id.ch_dialog_logout_ok).performClick();

        Wait.until(activity::isFinishing, 5000);
    }

    @Test
    public void answersTheGamesLoginThroughTheRuntime() {
        MainActivity activity = start();

        // The game's login call with logoutCDE false opens the login selector. Choosing guest
        // sends a success answer with a token back through the runtime.
        call("login", "{\"logoutCDE\":false}");
        Dialog dialog = shown(SelectorLoginDialog.class);
        dialog.findViewById(R.id.ch_dialog_selector_login_guest).performClick();

        waitForAnswer(activity, "login: {\"callback\":\"success\",\"token\":");
    }

    @Test
    public void platformCallsOpenUrlsKeepThePasteboardAndTheScreenOn() {
        MainActivity activity = start();

        // Text set through setPasteboard comes back from getPasteboard as its return value.
        call("setPasteboard", "{\"content\":\"gift code 42\"}");
        call("getPasteboard", "{}");
        waitForAnswer(activity, "getPasteboard: {\"callback\":\"return\",\"value\":\"gift code 42\"}");

        call("openURL", "{\"url\":\"mailto:help@muyou.example\"}");
        // A mailto link is started as ACTION_SENDTO with the link as data.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@muyou.example", mail.getDataString());

        String page = "https://www.facebook.com/muyou";
        call("openURL", "{\"url\":\"" + page + "\"}");
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());

        // Once a package with this name and version code is installed, the same page link opens in
        // that app through its own URI scheme instead of as a plain link.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        call("openURL", "{\"url\":\"" + page + "\"}");
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("fb://facewebmodal/f?href=" + page, app.getDataString());

        // No app handles the link: the fallback fails too, and the game goes on.
        shadowOf(activity.getApplication()).checkActivities(true);
        call("openURL", "{\"url\":\"https://muyou.example/help\"}");

        // Two on calls and then one off must leave the wake lock released, so a repeated on call
        // does not stack a second hold.
        call("keepScreenOn", "{\"on\":true,\"preModelParent\":true}");
        call("keepScreenOn", "{\"on\":true,\"preModelParent\":true}");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        call("keepScreenOn", "{\"on\":false,\"preModelParent\":true}");
        assertFalse(lock.isHeld());
    }
}
