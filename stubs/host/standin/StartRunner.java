/*
 * The host's part of the start (README's second command, not a test: its name keeps it out of
 * `mvn test`): runs MainActivity under Robolectric with the game server and billing stand-ins and
 * the storage permission granted, waits until the game has started and prints what the screen
 * shows: the visible dialog's texts, the runtime view's text and any web view's URL.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.egret.launcher.muyou.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() {
        GameServer.start();
        BillingStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        try {
            // Started: the runtime view shows its entry and the welcome web view is closed.
            Wait.until(() -> views(screen).stream().anyMatch(v -> v instanceof TextView
                    && ((TextView) v).getText().toString().startsWith("Entry: "))
                    && views(screen).stream().noneMatch(v -> v instanceof WebView), 60000);
        } finally {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print("dialog", dialog.getWindow().getDecorView());
            }
            print("screen", screen);
        }
    }

    private static void print(String where, View root) {
        for (View view : views(root)) {
            if (view instanceof WebView) {
                System.out.println(where + " web view: " + shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
                System.out.println(where + ": " + ((TextView) view).getText());
            }
        }
    }

    private static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }
}
