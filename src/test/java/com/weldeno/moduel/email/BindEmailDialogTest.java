/*
 * Logs one account in three times and expects the bind-email dialog only after the third, with the
 * account name already filled in. The test then checks the empty-code toast, the send-code
 * countdown, the server's message for a wrong code, and a successful bind using the code the test
 * server last mailed.
 */
package com.weldeno.moduel.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testsupport.Sdk.click;
import static testsupport.Sdk.shown;
import static testsupport.Sdk.text;
import static testsupport.Sdk.toast;
import static testsupport.Sdk.type;

import android.app.Activity;
import android.view.View;

import com.rallero.api.RalleRo;
import com.weldeno.moduel.login.LoginDialog;

import org.egret.launcher.muyou.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class BindEmailDialogTest {

    @Test
    public void thirdLoginAsksToBindAnEmail() {
        Activity activity = Sdk.start("ann@example.com");
        for (int i = 1; i <= 3; i++) {
            Sdk.Login cb = new Sdk.Login();
            RalleRo.login(activity, cb, false);
            click(shown(LoginDialog.class), R.id.ch_dialog_login_entergame);
            Wait.until(() -> cb.user != null, 10000);
            // The first two logins must not show the dialog, so only the third triggers it.
            if (i < 3) {
                assertNull(shown(BindEmailDialog.class));
            }
        }
        BindEmailDialog dialog = shown(BindEmailDialog.class);
        assertNotNull(dialog);
        assertEquals("ann@example.com", text(dialog, R.id.ch_dialog_bind_email_edit_email));

        // Binding with the code field still empty only shows the empty-code toast.
        click(dialog, R.id.ch_dialog_bind_email_link);
        assertEquals(activity.getString(R.string.ch_forget_verify_auth_code_null), toast());
        type(dialog, R.id.ch_dialog_bind_email_edit_email, "ann@mail.example");
        click(dialog, R.id.ch_dialog_bind_email_btn_send);
        Wait.until(() -> activity.getString(R.string.ch_bind_email_send_code_success).equals(toast()), 10000);
        // Once the code is sent, the send button is hidden and the countdown shows 60s straight
        // away.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ch_dialog_bind_email_btn_send).getVisibility());
        assertEquals("60s", text(dialog, R.id.ch_dialog_bind_email_tv_progress));

        type(dialog, R.id.ch_dialog_bind_email_edit_code, "000000");
        click(dialog, R.id.ch_dialog_bind_email_link);
        Wait.until(() -> "Wrong verification code".equals(toast()), 10000);
        // The code is the one the test server recorded for the new address, and only that correct
        // code closes the dialog.
        type(dialog, R.id.ch_dialog_bind_email_edit_code, Sdk.server.lastEmailCode("ann@mail.example"));
        click(dialog, R.id.ch_dialog_bind_email_link);
        Wait.until(() -> !dialog.isShowing(), 10000);
        assertEquals(activity.getString(R.string.ch_bind_email_bind_success), toast());
    }
}
