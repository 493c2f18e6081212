/*
 * Checks that init reports an update when GameServer announces a newer version, and then shows an
 * update dialog that cannot be skipped. The dialog names the new version, hides its cancel button
 * and ignores Back. Pressing OK calls updateDialogClosed and starts WebActivity with the download
 * address for that version. Callback results go into one-slot arrays so the lambdas given to
 * Wait.until can read them.
 */
package com.weldeno.moduel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Sdk.click;
import static testsupport.Sdk.shown;
import static testsupport.Sdk.text;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.rallero.api.InitCallBack;
import com.rallero.api.RalleRo;
import com.weldeno.moduel.web.BaseWebActivity;
import com.weldeno.moduel.web.WebActivity;
import com.weldeno.ui.widget.CHAlertDialog;

import org.egret.launcher.muyou.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void newerVersionAsksToUpdateAndOpensTheUrl() {
        Activity activity = Sdk.host();
        // The server advertises version 999; initFinished(true) below shows the app treats it as
        // newer than its own.
        Sdk.server.setLatestVersion(999);
        final Boolean[] needUpdate = {null};
        final boolean[] closed = {false};
        RalleRo.init(activity, RalleRo.PORTRAIT, false, new InitCallBack() {
            @Override
            public void initFinished(boolean update) {
                needUpdate[0] = update;
            }

            @Override
            public void updateDialogClosed() {
                closed[0] = true;
            }
        });
        // A 20 second ceiling, longer than the other init waits, which covers the splash delay
        // plus the version check.
        Wait.until(() -> needUpdate[0] != null, 20000);
        assertTrue(needUpdate[0]);
        CHAlertDialog dialog = shown(CHAlertDialog.class);
        assertEquals(activity.getString(R.string.ch_update_dialog_title), text(dialog, R.id.ch_dialog_alert_title));
        // The content text must include the advertised version number.
        assertTrue(text(dialog, R.id.ch_dialog_alert_content).contains("999"));
        assertFalse(dialog.findViewById(R.id.ch_dialog_alert_cancel).isShown());

        // The dialog must stay up after a Back key press, so the update can only be left through
        // OK.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        click(dialog, R.id.ch_dialog_alert_ok);
        // Only one second is allowed: updateDialogClosed is expected promptly after the OK click.
        Wait.until(() -> closed[0], 1000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The download address carries the same 999 set on the server, so it is built from the
        // advertised version.
        assertEquals("https://passport.sdk.example/download/muyou-999.apk", intent.getStringExtra(BaseWebActivity.KEY_URL));
    }
}
