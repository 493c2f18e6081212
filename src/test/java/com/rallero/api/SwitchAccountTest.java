/*
 * Checks account switching in Robolectric: a user logs in through the login dialog, then
 * switchAccount is called. The test expects the current user to be gone at once and the Runnable
 * to run later. It also expects the app id and the saved account list to survive, and a later
 * login with true as its third argument to open the auto-login dialog.
 */
package com.rallero.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Sdk.click;
import static testsupport.Sdk.shown;

import android.app.Activity;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.login.AutoLoginDialog;
import com.weldeno.moduel.login.LoginDialog;

import org.egret.launcher.muyou.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

    @Test
    public void switchClearsTheSessionAndReloadsTheAccounts() {
        Activity activity = Sdk.start("ann@example.com");
        Sdk.Login cb = new Sdk.Login();
        RalleRo.login(activity, cb, false);
        click(shown(LoginDialog.class), R.id.ch_dialog_login_entergame);
        Wait.until(() -> cb.user != null, 10000);

        final boolean[] switched = {false};
        RalleRo.switchAccount(activity, () -> switched[0] = true);
        // Checked before any waiting, so the current user must already be cleared by the time
        // switchAccount returns.
        assertNull(SdkSession.getInstance().getCurrentUserId());
        Wait.until(() -> switched[0], 10000);
        SdkSession session = SdkSession.getInstance();
        assertEquals(1001, session.getAppId());
        assertEquals("ann@example.com", session.getUserList().get(0).userName);

        RalleRo.login(activity, new Sdk.Login(), true);
        assertTrue(shown(AutoLoginDialog.class).isShowing());
    }
}
