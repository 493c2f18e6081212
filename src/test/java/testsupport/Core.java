package testsupport;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.game.TokenRefresh;
import com.weldeno.moduel.login.LoginRequestApi;
import com.weldeno.utils.CryptionUtil;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowLog;

/**
 * For the SDK core tests: Sdk.start() with the token refresh throttle of an earlier test dropped,
 * a login through the SDK's own request, a recording request listener and the AppsFlyer log.
 */
public final class Core {

    public static final String PASSWORD = "secret1";

    private Core() {
    }

    public static Activity start() {
        try {
            // lastRefreshTime is a static throttle; resetting it to 0 lets the token refresh run
            // again in this test.
            Field last = TokenRefresh.class.getDeclaredField("lastRefreshTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Sdk.start();
    }

    /** A new email account on the server, logged in with the MD5 password as LoginDialog sends it. */
    public static void login(String email) {
        Sdk.server.addAccount(email, PASSWORD);
        Result<String> result = new Result<>();
        // The server keeps the plain password, while the client sends its MD5.
        LoginRequestApi.loginNormal(email, CryptionUtil.encodeMd5(PASSWORD), result);
        assertEquals("ok", result.await());
    }

    /** Everything the AppsFlyer stand-in logged. */
    public static String appsFlyerLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** Records "ok" with the data, or "code:msg". */
    public static class Result<T> implements IRequestListener<T> {
        public String text;
        public T data;

        @Override
        public void success(T data) {
            this.data = data;
            text = "ok";
        }

        @Override
        public void failed(int code, String msg) {
            // For example, code 3 with "bad" gives "3:bad".
            text = code + ":" + msg;
        }

        public String await() {
            // text stays null until either callback runs, and the wait fails after 15 s.
            Wait.until(() -> text != null, 15000);
            return text;
        }
    }
}
