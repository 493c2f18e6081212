package testsupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallero.api.InitCallBack;
import com.rallero.api.LoginCallBack;
import com.rallero.api.RalleRo;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.login.FbLogic;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.moduel.pay.GPPriceMgr;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;

import org.egret.launcher.muyou.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.GameServer;

/**
 * The SDK as a game starts it, for the screen tests: game server stand-in, a host activity that
 * hands results to RalleRo.handleActivityResult, RalleRo.init, and the dialogs' views by id.
 */
public final class Sdk {

    public static GameServer server;

    public static class Host extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results are forwarded so flows that return through an activity result reach the SDK.
            RalleRo.handleActivityResult(this, data, requestCode, resultCode);
        }
    }

    /** What a LoginCallBack was told. */
    public static class Login implements LoginCallBack {
        public String user;
        public String failed;
        public boolean exit;

        @Override
        public void success(String userName, String userId, String token) {
            user = userName;
        }

        @Override
        public void exit() {
            exit = true;
        }

        @Override
        public void failed(String msg) {
            failed = msg;
        }
    }

    private Sdk() {
    }

    /** A fresh server and SDK state, and the host activity (not yet initialised). */
    public static Activity host() {
        server = GameServer.start();
        server.reset();
        // The SDK's static state outlives tests, so the session, FbLogic, prices and the loading
        // dialog are reset before each one.
        SdkSession.clear();
        FbLogic.destory();
        GPPriceMgr.clear();
        LoadingDialog.stop();
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /** host() with these saved accounts (newest last), then RalleRo.init until it finishes. */
    public static Activity start(String... savedEmails) {
        Activity activity = host();
        for (String email : savedEmails) {
            // Every saved account has the password "secret1", the same as Core.PASSWORD.
            save(activity, email, "secret1");
        }
        // An array, so the anonymous callback can set the flag.
        final boolean[] done = {false};
        RalleRo.init(activity, RalleRo.PORTRAIT, false, new InitCallBack() {
            @Override
            public void initFinished(boolean needUpdate) {
                // needUpdate is ignored; any finish counts as done.
                done[0] = true;
            }

            @Override
            public void updateDialogClosed() {
            }
        });
        // init finishes through work posted to the main looper, so the test waits for it.
        Wait.until(() -> done[0], 20000);
        return activity;
    }

    /** An account on the server, saved on the device as a normal login would save it. */
    public static void save(Activity activity, String email, String password) {
        server.addAccount(email, password);
        LoginUserInfo info = new LoginUserInfo();
        info.userName = email;
        // The MD5 is saved, not the plain password.
        info.passwd = CryptionUtil.encodeMd5(password);
        info.autoToken = "auto";
        UserDBHelper.addUser(activity, info);
    }

    /** The newest shown dialog of this type that is still showing, or null. */
    public static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The search walks from the newest dialog back, so a later dialog that was already
        // dismissed is skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    public static void type(Dialog dialog, int id, String text) {
        ((CHEditText) dialog.findViewById(id)).setContentText(text);
    }

    public static String text(Dialog dialog, int id) {
        View v = dialog.findViewById(id);
        // A CHEditText is read through getContentText; any other view is read as a TextView.
        return v instanceof CHEditText ? ((CHEditText) v).getContentText() : ((TextView) v).getText().toString();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Text of the last CHToast. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives null when no toast was shown; the text is in the toast's own view under
        // ch_toast_tv.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.ch_toast_tv)).getText().toString();
    }
}
