/*
 * Covers SelectorLoginDialog, the first screen when no account is saved: guest login, sign-up and
 * Facebook login. Sdk.Login records the logged-in user, a failure text or an exit. UserDBHelper is
 * read to see how each account was stored. Sign-up checks terms agreement, email format, password
 * length and characters, all locally before any register request.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Sdk.click;
import static testsupport.Sdk.shown;
import static testsupport.Sdk.toast;
import static testsupport.Sdk.type;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.facebook.login.LoginManager;
import com.rallero.api.RalleRo;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.web.BaseWebActivity;
import com.weldeno.moduel.web.WebActivity;

import org.egret.launcher.muyou.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SelectorLoginDialogTest {

    @Test
    public void guestLogin() {
        Activity activity = Sdk.start();
        Sdk.Login cb = new Sdk.Login();
        RalleRo.login(activity, cb, true);
        click(shown(SelectorLoginDialog.class), R.id.ch_dialog_selector_login_guest);
        Wait.until(() -> cb.user != null, 10000);
        // A guest login is stored with TYPE_GUEST under the user name the callback reports.
        assertEquals(LoginUserInfo.TYPE_GUEST, UserDBHelper.getUser(activity, cb.user).type);
        // shown gives null here, so the selector has closed after the guest login.
        assertEquals(null, shown(SelectorLoginDialog.class));
    }

    @Test
    public void signUpChecksTermsEmailAndPassword() {
        Activity activity = Sdk.start();
        Sdk.Login cb = new Sdk.Login();
        RalleRo.login(activity, cb, true);
        SelectorLoginDialog selector = shown(SelectorLoginDialog.class);
        click(selector, R.id.ch_dialog_selector_login_sign_up);
        RegisterDialog dialog = shown(RegisterDialog.class);
        // The selector hides while the register dialog is up. Both must be closed after a
        // successful sign-up.
        assertFalse(selector.isShowing());

        // Clicking the terms item opens the service terms page in WebActivity but does not tick
        // the box; the agree toast that follows proves that.
        click(dialog, R.id.ch_dialog_login_cbx_item);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://passport.example/account/serviceclause", terms.getStringExtra(BaseWebActivity.KEY_URL));

        type(dialog, R.id.ch_dialog_login_edit_user, "new@example.com");
        type(dialog, R.id.ch_dialog_login_edit_pwd, "abc123");
        // ch_dialog_login_phone acts as the submit button of this dialog.
        click(dialog, R.id.ch_dialog_login_phone);
        assertEquals(activity.getString(R.string.ch_register_verify_agree), toast());
        // Clicking the description text is what ticks the checkbox.
        click(dialog, R.id.ch_dialog_login_cbx_des);
        assertTrue(((CheckBox) dialog.findViewById(R.id.ch_dialog_login_cbx)).isChecked());

        // Each row holds an email, a password and the name of the string resource expected as a
        // toast. For example, abc is too short, and abc_123 is refused for its underscore.
        String[][] bad = {{"new@", "abc123", "ch_register_verify_email_format"},
                {"new@example.com", "abc", "ch_register_verify_pwd_length"},
                {"new@example.com", "abc_123", "ch_register_verify_pwd_format"}};
        for (String[] b : bad) {
            type(dialog, R.id.ch_dialog_login_edit_user, b[0]);
            type(dialog, R.id.ch_dialog_login_edit_pwd, b[1]);
            click(dialog, R.id.ch_dialog_login_phone);
            // The expected message is resolved from its resource name, so the table can list names
            // instead of ids.
            int id = activity.getResources().getIdentifier(b[2], "string", activity.getPackageName());
            assertEquals(activity.getString(id), toast());
        }
        // None of the bad inputs reached the server; every check runs on the device.
        assertEquals(0, Sdk.server.requestCount("register/normalReg"));

        type(dialog, R.id.ch_dialog_login_edit_user, "new@example.com");
        type(dialog, R.id.ch_dialog_login_edit_pwd, "abc123");
        click(dialog, R.id.ch_dialog_login_phone);
        Wait.until(() -> cb.user != null, 10000);
        assertEquals("new@example.com", cb.user);
        assertFalse(dialog.isShowing() || selector.isShowing());
    }

    @Test
    public void facebookLoginSavesTheFacebookName() {
        Activity activity = Sdk.start();
        Sdk.Login cb = new Sdk.Login();
        RalleRo.login(activity, cb, true);
        click(shown(SelectorLoginDialog.class), R.id.ch_dialog_selector_login_face_book);
        // Facebook login starts an activity for result with LoginManager.ACTION_LOGIN.
        // receiveResult then answers it as the Facebook screen would.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());

        Intent result = new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb42")
                .putExtra(LoginManager.EXTRA_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_NAME, "Ann Fb");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        Wait.until(() -> cb.user != null, 10000);
        // The Facebook user id is sent to the server as ta.
        assertEquals("fb42", Sdk.server.lastRequest("login/thirdLogin").get("ta"));
        LoginUserInfo saved = UserDBHelper.getUser(activity, cb.user);
        assertEquals(LoginUserInfo.TYPE_THIRD, saved.type);
        // The Facebook display name is saved as the name shown for auto login.
        assertEquals("Ann Fb", saved.getAutoLoginName());
    }

    @Test
    public void facebookCancelIsReported() {
        Activity activity = Sdk.start();
        Sdk.Login cb = new Sdk.Login();
        RalleRo.login(activity, cb, true);
        click(shown(SelectorLoginDialog.class), R.id.ch_dialog_selector_login_face_book);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel with no data is reported at once as Canceled, with no wait, and the selector
        // stays open for another choice.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("Canceled", cb.failed);
        assertTrue(shown(SelectorLoginDialog.class).isShowing());
    }
}
