/*
 * Covers the auto-login dialog shown to a returning user when login is called with the auto flag
 * true. Sdk.start with an email gives a saved account, and the dialog shows its name. The dialog
 * logs in on its own after a two second delay. If the user presses change user first, LoginDialog
 * opens with the same name filled in and no login request is sent.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static testsupport.Sdk.click;
import static testsupport.Sdk.shown;
import static testsupport.Sdk.text;

import android.app.Activity;

import com.rallero.api.RalleRo;

import org.egret.launcher.muyou.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginDialogTest {

    @Test
    public void returningUserIsLoggedInAfterTwoSeconds() {
        Activity activity = Sdk.start("ann@example.com");
        Sdk.Login cb = new Sdk.Login();
        RalleRo.login(activity, cb, true);
        AutoLoginDialog dialog = shown(AutoLoginDialog.class);
        assertEquals("ann@example.com", text(dialog, R.id.ch_dialog_username));

        // 1900 ms and then 100 ms bracket the two second delay: no normalLogin request may go out
        // before it ends.
        Wait.idleFor(1900);
        assertNull(Sdk.server.lastRequest("login/normalLogin"));
        Wait.idleFor(100);
        // Once the delay has passed, change user is disabled, so the login already in flight
        // cannot be switched.
        assertFalse(dialog.findViewById(R.id.ch_dialog_change_user).isEnabled());
        Wait.until(() -> cb.user != null, 10000);
        assertEquals("ann@example.com", cb.user);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void changeUserOpensLoginDialogInstead() {
        Activity activity = Sdk.start("ann@example.com");
        RalleRo.login(activity, new Sdk.Login(), true);
        click(shown(AutoLoginDialog.class), R.id.ch_dialog_change_user);
        LoginDialog login = shown(LoginDialog.class);
        assertEquals("ann@example.com", text(login, R.id.ch_dialog_login_edit_user));

        // Idling past the two second delay proves the change user click cancelled the pending
        // automatic login.
        Wait.idleFor(3000);
        assertNull(Sdk.server.lastRequest("login/normalLogin"));
        assertEquals(true, login.isShowing());
    }
}
