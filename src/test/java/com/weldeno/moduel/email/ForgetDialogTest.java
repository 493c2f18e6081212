/*
 * Drives the forgot-password flow from the login dialog. The first dialog checks the email format
 * and the code shown in its auth view locally. A known account then leads to the reset dialog,
 * where the mailed code and a new password are submitted. An unknown account instead shows the
 * service address, which can be copied.
 */
package com.weldeno.moduel.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Sdk.click;
import static testsupport.Sdk.shown;
import static testsupport.Sdk.text;
import static testsupport.Sdk.toast;
import static testsupport.Sdk.type;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.rallero.api.RalleRo;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHAuthCodeView;

import org.egret.launcher.muyou.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ForgetDialogTest {

    /**
     * Used by both tests; a login with false as its third argument shows the plain login dialog,
     * and the forget link hides it.
     */
    private ForgetDialog open(Activity activity) {
        RalleRo.login(activity, new Sdk.Login(), false);
        LoginDialog login = shown(LoginDialog.class);
        click(login, R.id.ch_dialog_login_forget);
        assertEquals(false, login.isShowing());
        return shown(ForgetDialog.class);
    }

    /**
     * Reads the code the auth view currently holds; prefixing "x" makes a wrong code, while the
     * email is typed as given.
     */
    private void submit(ForgetDialog dialog, String email, boolean rightCode) {
        String code = ((CHAuthCodeView) dialog.findViewById(R.id.ch_dialog_forget_auth_view)).getAuthCode();
        type(dialog, R.id.ch_dialog_forget_edit_email, email);
        type(dialog, R.id.ch_dialog_forget_edit_code, rightCode ? code : "x" + code);
        click(dialog, R.id.ch_dialog_forget_submit);
    }

    @Test
    public void passwordIsResetWithTheMailedCode() {
        Activity activity = Sdk.start("ann@example.com");
        ForgetDialog dialog = open(activity);
        submit(dialog, "ann@", true);
        assertEquals(activity.getString(R.string.ch_register_verify_email_format), toast());
        submit(dialog, "ann@example.com", false);
        assertEquals(activity.getString(R.string.ch_forget_verify_auth_code_format), toast());
        // Both bad submits are rejected before any sendCode request reaches the server.
        assertEquals(0, Sdk.server.requestCount("account/sendCode"));

        submit(dialog, "ann@example.com", true);
        Wait.until(() -> shown(ForgetPwdDialog.class) != null, 10000);
        ForgetPwdDialog reset = shown(ForgetPwdDialog.class);
        assertTrue(text(reset, R.id.ch_dialog_forget_des).endsWith("ann@example.com"));
        assertEquals(View.INVISIBLE, reset.findViewById(R.id.ch_dialog_forget_btn_send).getVisibility());
        // Idling 15.5 seconds leaves 45s on the countdown, which fits a countdown that starts at
        // 60 and drops by one each second.
        Wait.idleFor(15500);
        assertEquals("45s", text(reset, R.id.ch_dialog_forget_tv_progress));

        type(reset, R.id.ch_dialog_forget_edit_code, Sdk.server.lastEmailCode("ann@example.com"));
        type(reset, R.id.ch_dialog_forget_edit_pwd, "new_pw1");
        click(reset, R.id.ch_dialog_forget_btn);
        // "new_pw1" differs from the accepted "newpw1" only by the underscore, so the format check
        // rejects that character.
        assertEquals(activity.getString(R.string.ch_register_verify_pwd_format), toast());
        type(reset, R.id.ch_dialog_forget_edit_pwd, "newpw1");
        click(reset, R.id.ch_dialog_forget_btn);
        Wait.until(() -> shown(LoginDialog.class) != null, 10000);
        assertEquals(activity.getString(R.string.ch_forget_modify_pwd_success), toast());
        // The server receives the new password exactly as typed, in the np field.
        assertEquals("newpw1", Sdk.server.lastRequest("account/modifyPasswd").get("np"));
    }

    @Test
    public void unknownAccountOffersTheServiceAddress() {
        Activity activity = Sdk.start("ann@example.com");
        ForgetDialog dialog = open(activity);
        submit(dialog, "nobody@example.com", true);
        // An unknown account shows the server's message as a toast and opens an alert whose text
        // ends with the service address.
        Wait.until(() -> shown(CHAlertDialog.class) != null, 10000);
        assertEquals("Account does not exist", toast());
        CHAlertDialog service = shown(CHAlertDialog.class);
        assertTrue(text(service, R.id.ch_dialog_alert_content).endsWith("service@sdk.example"));
        // Confirming the alert copies that address to the clipboard and leaves the forgot dialog
        // open.
        click(service, R.id.ch_dialog_alert_ok);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service@sdk.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(dialog.isShowing());
    }
}
