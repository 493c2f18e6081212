/*
 * Covers LogoutDialog, which RalleRo.handleBackAction and the Back key on LoginDialog both open.
 * OK clears the current user, sends a logout request and runs the exit action, while cancel only
 * closes the dialog. Tapping the header five times shows an alert with the SDK version, app id and
 * device number. Each test first makes a session through Sdk.start and, where a user is needed, a
 * real login.
 */
package com.weldeno.moduel.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Sdk.click;
import static testsupport.Sdk.shown;
import static testsupport.Sdk.text;

import android.app.Activity;
import android.view.KeyEvent;

import com.rallero.api.RalleRo;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.ui.widget.CHAlertDialog;

import org.egret.launcher.muyou.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class LogoutDialogTest {

    @Test
    public void backActionLogsOutAndRunsTheExitCallback() {
        Activity activity = Sdk.start("ann@example.com");
        Sdk.Login cb = new Sdk.Login();
        RalleRo.login(activity, cb, false);
        click(shown(LoginDialog.class), R.id.ch_dialog_login_entergame);
        Wait.until(() -> cb.user != null, 10000);

        final boolean[] exited = {false};
        // The runnable passed in is the exit action, which runs only if the user confirms.
        RalleRo.handleBackAction(activity, () -> exited[0] = true);
        LogoutDialog dialog = shown(LogoutDialog.class);
        click(dialog, R.id.ch_dialog_logout_cancel);
        // Cancel closes the dialog without running the exit action.
        assertFalse(dialog.isShowing() || exited[0]);

        RalleRo.handleBackAction(activity, () -> exited[0] = true);
        click(shown(LogoutDialog.class), R.id.ch_dialog_logout_ok);
        // The exit action runs right after the click, and the current user is cleared at once.
        assertTrue(exited[0]);
        assertNull(SdkSession.getInstance().getCurrentUserId());
        // The logout request is sent in the background, so the test waits for it before checking
        // the sent user name.
        Wait.until(() -> Sdk.server.lastRequest("login/userLogout") != null, 10000);
        assertEquals("ann@example.com", Sdk.server.lastRequest("login/userLogout").get("un"));
    }

    @Test
    public void fiveHeaderTapsShowTheSdkData() {
        Activity activity = Sdk.start();
        // A null exit action is accepted when no user is logged in.
        RalleRo.handleBackAction(activity, null);
        LogoutDialog dialog = shown(LogoutDialog.class);
        Wait.idleFor(1000); // a device has been up for longer than the 800 ms window
        // The taps come back to back with no idling between them, so all five fall inside the
        // window; four are not enough to show the alert.
        for (int i = 0; i < 4; i++) {
            click(dialog, R.id.ch_dialog_logout_header);
        }
        assertNull(shown(CHAlertDialog.class));
        click(dialog, R.id.ch_dialog_logout_header);
        CHAlertDialog egg = shown(CHAlertDialog.class);
        assertNotNull(egg);
        String msg = text(egg, R.id.ch_dialog_alert_content);
        // The full message is passed as the assertion text, so a failure shows what the alert
        // said.
        assertTrue(msg, msg.contains("SDK version: 1000400") && msg.contains("App ID: 1001")
                && msg.contains("Device: " + SdkSession.getInstance().getDeviceNo()));
        click(egg, R.id.ch_dialog_alert_ok);
        assertFalse(egg.isShowing());
        // Closing the data alert leaves the logout dialog open underneath.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backKeyOnTheLoginDialogAsksToLogOut() {
        Activity activity = Sdk.start("ann@example.com");
        Sdk.Login cb = new Sdk.Login();
        RalleRo.login(activity, cb, false);
        LoginDialog login = shown(LoginDialog.class);
        // Back on LoginDialog opens LogoutDialog. Its OK sets exit on the login callback and
        // closes LoginDialog too.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(shown(LogoutDialog.class), R.id.ch_dialog_logout_ok);
        assertTrue(cb.exit);
        assertFalse(login.isShowing());
    }
}
