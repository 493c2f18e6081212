/*
 * Exercises LoginDialog: input checks, a failed and then a successful email login, login with a
 * saved password, and the account history popup. Sdk.start gives the saved accounts, Sdk.server
 * holds the accounts and records requests, and UserDBHelper is read to check what the dialog
 * stored. Each test drives the dialog only through clicks, typed text and toasts, then waits on
 * the fields of Sdk.Login. With two saved accounts, the dialog opens on the one named last.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Sdk.click;
import static testsupport.Sdk.shown;
import static testsupport.Sdk.text;
import static testsupport.Sdk.toast;
import static testsupport.Sdk.type;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.rallero.api.RalleRo;
import com.weldeno.local.UserDBHelper;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.utils.CryptionUtil;

import org.egret.launcher.muyou.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Test
    public void newUserLogsInWithEmailAndPassword() {
        Activity activity = Sdk.start();
        Sdk.server.addAccount("ann@example.com", "secret1");
        Sdk.Login cb = new Sdk.Login();
        RalleRo.login(activity, cb, true);
        // With no saved account and auto set, the selector dialog comes first, and its login
        // button opens LoginDialog.
        click(shown(SelectorLoginDialog.class), R.id.ch_dialog_selector_login_login);
        LoginDialog dialog = shown(LoginDialog.class);

        click(dialog, R.id.ch_dialog_login_entergame);
        // The user field is checked before the password, so a click with both empty gives the
        // user-null message.
        assertEquals(activity.getString(R.string.ch_login_verify_user_null), toast());
        // Mixed case is typed here, yet the callback later reports the all lower case address.
        type(dialog, R.id.ch_dialog_login_edit_user, "Ann@example.com");
        click(dialog, R.id.ch_dialog_login_entergame);
        assertEquals(activity.getString(R.string.ch_login_verify_psw_null), toast());

        type(dialog, R.id.ch_dialog_login_edit_pwd, "wrong1");
        click(dialog, R.id.ch_dialog_login_entergame);
        // A wrong password reaches both the callback's failed text and a toast, and the dialog
        // stays open for another try.
        Wait.until(() -> cb.failed != null, 10000);
        assertEquals("Wrong password", cb.failed);
        assertEquals("Wrong password", toast());

        type(dialog, R.id.ch_dialog_login_edit_pwd, "secret1");
        click(dialog, R.id.ch_dialog_login_entergame);
        Wait.until(() -> cb.user != null, 10000);
        assertEquals("ann@example.com", cb.user);
        assertEquals(false, dialog.isShowing());
        // Only the MD5 of the password is kept locally, never the typed text.
        assertEquals(CryptionUtil.encodeMd5("secret1"), UserDBHelper.getUser(activity, "ann@example.com").passwd);
    }

    @Test
    public void savedPasswordLogsIn() {
        Activity activity = Sdk.start("ann@example.com");
        Sdk.Login cb = new Sdk.Login();
        RalleRo.login(activity, cb, false);
        LoginDialog dialog = shown(LoginDialog.class);
        assertEquals("ann@example.com", text(dialog, R.id.ch_dialog_login_edit_user));
        // A saved password is shown as the mask text ###pwd###, not as the password itself.
        assertEquals("###pwd###", text(dialog, R.id.ch_dialog_login_edit_pwd));
        // Opened directly with auto false, the dialog hides its back button.
        assertEquals(View.GONE, dialog.findViewById(R.id.ch_dialog_login_back).getVisibility());

        click(dialog, R.id.ch_dialog_login_entergame);
        Wait.until(() -> cb.user != null, 10000);
        // Submitting the masked field sends the stored hash as pw, here encodeMd5 of secret1, the
        // password the saved account was given.
        assertEquals(CryptionUtil.encodeMd5("secret1"), Sdk.server.lastRequest("login/normalLogin").get("pw"));
    }

    @Test
    public void historySelectsAndDeletesAccounts() {
        Activity activity = Sdk.start("bob@example.com", "ann@example.com");
        RalleRo.login(activity, new Sdk.Login(), false);
        LoginDialog dialog = shown(LoginDialog.class);
        assertEquals("ann@example.com", text(dialog, R.id.ch_dialog_login_edit_user));

        click(dialog, R.id.ch_dialog_login_operate);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ch_pop_list);
        // One row per saved account. Row 1 is the account that is not current, so picking it must
        // switch both fields.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        assertEquals("bob@example.com", text(dialog, R.id.ch_dialog_login_edit_user));
        assertEquals("###pwd###", text(dialog, R.id.ch_dialog_login_edit_pwd));

        click(dialog, R.id.ch_dialog_login_operate);
        // Each press of operate opens a new popup, so the list is looked up again.
        list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ch_pop_list);
        row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.ch_item_login_user_del).performClick();
        CHAlertDialog confirm = shown(CHAlertDialog.class);
        assertEquals(activity.getString(R.string.ch_login_del_dialog_title), text(confirm, R.id.ch_dialog_alert_title));
        // Cancel on the confirm dialog keeps the account.
        click(confirm, R.id.ch_dialog_alert_cancel);
        assertNotNull(UserDBHelper.getUser(activity, "bob@example.com"));

        row.findViewById(R.id.ch_item_login_user_del).performClick();
        click(shown(CHAlertDialog.class), R.id.ch_dialog_alert_ok);
        assertNull(UserDBHelper.getUser(activity, "bob@example.com"));
        // After the delete the adapter drops to one row, and the edit field still shows the
        // remaining account.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ann@example.com", text(dialog, R.id.ch_dialog_login_edit_user));
    }
}
