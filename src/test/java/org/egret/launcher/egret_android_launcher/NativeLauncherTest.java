/*
 * Tests NativeLauncher through a NativeActivity subclass. Each test empties RuntimeHost's static
 * interface registry and records every progress state the launcher reports. It then feeds the
 * launcher launch configs, runtime callbacks and permission results. The private config loader is
 * reached by reflection. Wait runs the main looper, so posted and delayed work happens in order
 * and at the right moment.
 */
package org.egret.launcher.egret_android_launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class NativeLauncherTest {

    /** An activity whose assets can lose egret.mc: the framework's assets have none. */
    public static class TestActivity extends NativeActivity {
        /**
         * When set, getAssets returns the framework's system assets, so the runtime files the
         * launcher looks for can't be found.
         */
        boolean noAssets;

        @Override
        public AssetManager getAssets() {
            return noAssets ? Resources.getSystem().getAssets() : super.getAssets();
        }
    }

    private final List<String> states = new ArrayList<>();
    private TestActivity activity;
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        // The interface map and the interfaceNames string are static and outlive a test, so both
        // are emptied first. The key-set check in refusesSeparatorAndReservedNames relies on
        // starting empty.
        RuntimeHost.getInterfaces().clear();
        Field names = RuntimeHost.class.getDeclaredField("interfaceNames");
        names.setAccessible(true);
        names.set(null, "");
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Replaces the callback after setup, so only states reported from here on are recorded;
        // the value argument is dropped.
        activity.progressCallback = (state, value) -> states.add(state);
        root = new FrameLayout(activity);
        activity.setContentView(root);
        activity.launcher.initViews(root);
    }

    /**
     * loadRuntimeFromConfig is private, so it is invoked by reflection, with the launcher passed
     * both as receiver and as its own third argument.
     */
    private void loadConfig(String config) throws Exception {
        Method load = NativeLauncher.class.getDeclaredMethod("loadRuntimeFromConfig", String.class, NativeCallback.class, NativeLauncher.class);
        load.setAccessible(true);
        load.invoke(activity.launcher, config, activity.progressCallback, activity.launcher);
    }

    /**
     * Builds a reply with ret "1" and the fields the launcher reads. In these tests mode 1 loads
     * the welcome page for the native runtime and mode 2 opens the game in the web view.
     */
    private static String config(String runtimeVer, int mode) {
        return "{\"ret\":\"1\",\"msg\":{\"gameUrl\":\"http://localhost/game/index.html\",\"gameWelcomeUrl\":\"http://localhost/w\","
                + "\"runtimeVer\":\"" + runtimeVer + "\",\"mode\":" + mode + ",\"nativeRender\":\"1\"}}";
    }

    @Test
    public void gameStartClosesTheWelcomePageAndHidesTheLoadingView() throws Exception {
        // A delay of 0 gives the loading view no timer of its own, so the game-start callback
        // removes it and the welcome page.
        activity.launcher.initViews(root, android.R.color.black, 0);
        loadConfig(config("5.2.0", 1));
        assertEquals("http://localhost/w", shadowOf(activity.launcher.webView).getLastLoadedUrl());
        assertEquals(Arrays.asList(NativeLauncher.LoadingGame), states);

        // What the runtime calls once the game has started.
        RuntimeHost.getInterfaces().get("@egretGameStarted").callback("");
        // Runs the main looper until the root has no children, since the removal need not have
        // happened right after the callback returns.
        Wait.until(() -> root.getChildCount() == 0, 5000);
        assertNull(activity.launcher.webView);
        assertEquals(Arrays.asList(NativeLauncher.LoadingGame, NativeLauncher.GameStarted), states);

        // A loading view shown with its own delay is left to that timer.
        activity.launcher.initViews(root, android.R.color.black, 3000);
        RuntimeHost.getInterfaces().get("@egretGameStarted").callback("");
        // With a 3000 ms delay the view is still there after 2000 ms of looper time and is gone
        // once the full 3000 ms have passed.
        Wait.idleFor(2000);
        assertNotNull(activity.launcher.loadingView);
        Wait.idleFor(1000);
        assertNull(activity.launcher.loadingView);
    }

    @Test
    public void aRefusedPermissionShowsAMessageForTenSeconds() {
        // A denied storage permission must bring up a dialog with a fixed message that stays for
        // exactly 10 seconds (9000 ms showing, gone after 1000 more) and reports no progress
        // state.
        activity.onRequestPermissionsResult(1110, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Wait.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No permission to write files", shadowOf(dialog).getMessage());
        Wait.idleFor(9000);
        assertTrue(dialog.isShowing());
        Wait.idleFor(1000);
        assertFalse(dialog.isShowing());
        assertTrue(states.isEmpty());
    }

    @Test
    public void refusesSeparatorAndReservedNames() {
        INativePlayer.INativeInterface none = data -> { };
        // Of the five names, the one with a bar, "@egretGameStarted" and "@foo" are refused, while
        // "@onState" and "pay" are kept.
        for (String name : new String[]{"a|b", "@egretGameStarted", "@foo", "@onState", "pay"}) {
            activity.launcher.setExternalInterface(name, none);
        }
        assertEquals(new HashSet<>(Arrays.asList("@onState", "pay")), RuntimeHost.getInterfaces().keySet());
    }

    @Test
    public void reportsLoadRuntimeFailedForABadOrMissingConfig() throws Exception {
        // Three failures in turn: a config without runtimeVer, a runtimeVer the assets lack, and
        // assets with no egret.mc. Each must add exactly one LoadRuntimeFailed.
        loadConfig("{\"ret\":\"1\",\"msg\":{\"gameUrl\":\"http://localhost/game/index.html\"}}");
        // A runtime version whose files the assets lack.
        loadConfig(config("0.0.1", 1));
        activity.noAssets = true;
        activity.launcher.loadRuntimeFromAssets();

        assertEquals(Arrays.asList(NativeLauncher.LoadRuntimeFailed, NativeLauncher.LoadRuntimeFailed,
                NativeLauncher.LoadRuntimeFailed), states);
    }

    @Test
    public void webViewModeOpensTheGameInTheWebViewWithTheSameBridge() throws Exception {
        List<String> calls = new ArrayList<>();
        activity.launcher.setExternalInterface("login", calls::add);
        loadConfig(config("5.2.0", 2));

        WebView webView = activity.launcher.webView;
        assertEquals("http://localhost/game/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The page-side bridge is registered as egretLauncher. callInterface is reached by
        // reflection, and the data reaches the registered handler only after the looper runs.
        Object page = shadowOf(webView).getJavascriptInterface("egretLauncher");
        page.getClass().getMethod("callInterface", String.class, String.class).invoke(page, "login", "{\"logoutCDE\":true}");
        Wait.until(() -> !calls.isEmpty(), 5000);
        assertEquals("{\"logoutCDE\":true}", calls.get(0));

        activity.launcher.callExternalInterface("login", "{\"callback\":\"exit\"}");
        // A call back into the page is evaluated as a JavaScript call named after the interface,
        // with the data as one quoted and escaped string argument.
        assertEquals("login(\"{\\\"callback\\\":\\\"exit\\\"}\")", shadowOf(webView).getLastEvaluatedJavascript());
        // No runtime files are copied in this mode.
        assertFalse(new File(activity.getFilesDir(), "egret-dex.jar").exists());
    }
}
