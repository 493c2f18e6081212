/*
 * Checks that the forgotten-account dialog lists the account last logged in on this device, and
 * that choosing it fills the login dialog. The account is first logged in through the request API.
 * The login dialog is then opened with another name typed, and the forgot and forgot-account links
 * lead to the list.
 */
package com.weldeno.moduel.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Sdk.click;
import static testsupport.Sdk.shown;
import static testsupport.Sdk.text;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallero.api.RalleRo;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.LoginRequestApi;
import com.weldeno.utils.CryptionUtil;

import org.egret.launcher.muyou.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ForgetIdDialogTest {

    @Test
    public void accountFoundForTheDeviceFillsTheLoginField() {
        Activity activity = Sdk.start("bob@example.com");
        final boolean[] done = {false};
        // Only success is recorded, so a failed login leaves done false and the wait below times
        // out.
        LoginRequestApi.loginNormal("bob@example.com", CryptionUtil.encodeMd5("secret1"), new IRequestListener<String>() {
            @Override
            public void success(String data) {
                done[0] = true;
            }

            @Override
            public void failed(int code, String msg) {
            }
        });
        Wait.until(() -> done[0], 10000);

        RalleRo.login(activity, new Sdk.Login(), false);
        LoginDialog login = shown(LoginDialog.class);
        // Another name is typed first, so the later fill is shown to come from the chosen row and
        // not from the field's old text.
        Sdk.type(login, R.id.ch_dialog_login_edit_user, "someone@example.com");
        click(login, R.id.ch_dialog_login_forget);
        click(shown(ForgetDialog.class), R.id.ch_dialog_forget_tv_forget_id);
        Wait.until(() -> shown(ForgetIdDialog.class) != null, 10000);

        ForgetIdDialog dialog = shown(ForgetIdDialog.class);
        // Opening the account list closes the forgot dialog.
        assertEquals(null, shown(ForgetDialog.class));
        assertTrue(text(dialog, R.id.ch_dialog_forget_tv_custom).endsWith("service@sdk.example"));
        ListView list = (ListView) dialog.findViewById(R.id.ch_dialog_forget_lv);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("bob@example.com", ((TextView) row.findViewById(R.id.ch_item_forget_email)).getText().toString());

        row.performClick();
        assertEquals(false, dialog.isShowing());
        assertTrue(login.isShowing());
        assertEquals("bob@example.com", text(login, R.id.ch_dialog_login_edit_user));
        // The password field gets the fixed text "###pwd###" rather than a password.
        assertEquals("###pwd###", text(login, R.id.ch_dialog_login_edit_pwd));
    }
}
