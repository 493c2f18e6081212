/*
 * Tests the SDK's game calls against a local test server after a login: entering a game,
 * registering a server, level updates, heartbeat alarms and the token refresh throttle. Every
 * callback writes into the one-element result array. await waits for that value, returns it and
 * clears it, so one test can check several calls in turn. Heartbeats are fired by hand through
 * Robolectric's AlarmManager shadow.
 */
package com.weldeno.moduel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.rallero.api.EnterGameCallBack;
import com.rallero.api.GameCallBack;
import com.rallero.api.RalleRo;
import com.weldeno.local.SdkSession;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.utils.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;
import testsupport.Core;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class GameRequestApiTest {

    private GameServer server;
    private Activity activity;
    private final String[] result = {null};

    private final EnterGameCallBack enterBack = new EnterGameCallBack() {
        @Override
        public void success() {
            result[0] = "ok";
        }

        @Override
        public void exit() {
            result[0] = "exit";
        }
    };
    private final GameCallBack gameBack = new GameCallBack() {
        @Override
        public void success() {
            result[0] = "ok";
        }

        @Override
        public void failed(String msg) {
            result[0] = msg;
        }
    };

    @Before
    public void setUp() {
        activity = Core.start();
        server = GameServer.start();
        Core.login("player@sdk.example");
        // Log lines from setup are cleared, so the AppsFlyer checks see only the test's own
        // events.
        ShadowLog.clear();
    }

    private String await() {
        Wait.until(() -> result[0] != null, 15000);
        String r = result[0];
        result[0] = null;
        return r;
    }

    private String enterGame(String roleId) {
        RalleRo.enterGame(activity, "s1", "Server 1", roleId, "Hero", 3, enterBack);
        return await();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void enterGameStoresServerIdsReportsFirstRoleAndStartsHeartbeat() {
        assertEquals("ok", enterGame("r1"));
        GameInfo game = SdkSession.getInstance().getGameInfo();
        assertNotNull(game.serverId);
        assertNotNull(game.sdkRoleId);
        assertNotNull(game.sdkSessionId);
        // The role id and the level reach the server as strings, in the cr and rl fields.
        assertEquals("r1", server.lastRequest("game/enterGame").get("cr"));
        assertEquals("3", server.lastRequest("game/enterGame").get("rl"));
        // The first heartbeat is due at once: its trigger time is already now or earlier.
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime <= System.currentTimeMillis());
        assertTrue(Core.appsFlyerLog().contains("trackEvent CCR"));

        // A second role on the same server is not a first role.
        ShadowLog.clear();
        assertEquals("ok", enterGame("r2"));
        assertFalse(Core.appsFlyerLog().contains("CCR"));
    }

    @Test
    public void enterGameReplyWithoutRoleIdOpensRetryDialog() {
        // The test server drops role_id from the next enterGame reply, and the SDK shows a retry
        // alert instead of calling back.
        server.dropNext("game/enterGame", "role_id");
        RalleRo.enterGame(activity, "s1", "Server 1", "r1", "Hero", 3, enterBack);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CHAlertDialog, 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(ViewUtil.getIdRs(activity, "ch_dialog_alert_content"));
        assertTrue(content.getText().toString().endsWith("Unknown response error(1005)"));
        // Until the retry succeeds there is no callback, no stored role id and no heartbeat alarm.
        assertNull(result[0]);
        assertNull(SdkSession.getInstance().getGameInfo().sdkRoleId);
        assertNull(alarms().peekNextScheduledAlarm());

        // Pressing OK sends the request again, and this time the reply is complete.
        dialog.findViewById(ViewUtil.getIdRs(activity, "ch_dialog_alert_ok")).performClick();
        assertEquals("ok", await());
        assertNotNull(SdkSession.getInstance().getGameInfo().sdkRoleId);
    }

    @Test
    public void registerServerAndLevelUpReachTheServer() {
        RalleRo.rigsterServer("r1", "s1", gameBack);
        assertEquals("ok", await());
        // rigsterServer sends the role id as ps and the server id as pn.
        assertEquals("r1", server.lastRequest("game/userGame").get("ps"));
        assertEquals("s1", server.lastRequest("game/userGame").get("pn"));

        RalleRo.updateLevel("Hero", 9, gameBack);
        // Before enterGame no role is known, so the server's failure message reaches failed.
        assertEquals("Role not found", await());

        assertEquals("ok", enterGame("r1"));
        RalleRo.updateLevel("Hero", 9, gameBack);
        assertEquals("ok", await());
        assertEquals("9", server.lastRequest("game/roleLevel").get("rl"));
        // The level update names the role by the SDK role id that enterGame stored.
        assertEquals(SdkSession.getInstance().getGameInfo().sdkRoleId, server.lastRequest("game/roleLevel").get("ri"));
        assertTrue(Core.appsFlyerLog().contains("trackEvent af_level_achieved"));
    }

    @Test
    public void heartbeatEveryMinuteThenEveryFiveMinutesWithTokenRefresh() {
        String loginToken = SdkSession.getInstance().getToken();
        assertEquals("ok", enterGame("r1"));
        ShadowAlarmManager alarms = alarms();
        // Fires five heartbeats by hand and checks the delay of the next alarm after each one.
        for (int beat = 1; beat <= 5; beat++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            final int n = beat;
            Wait.until(() -> server.requestCount("stat/gameHeart") == n, 15000);
            long delay = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
            // Beats one to four schedule the next beat after 60000 ms, and the fifth after 300000
            // ms; the five-second margin allows for time spent waiting, so for beat 2 any delay in
            // (55000, 60000] passes.
            long expected = beat < 5 ? 60000 : 300000;
            assertTrue("beat " + beat + ": " + delay, delay <= expected && delay > expected - 5000);
            assertEquals(loginToken, server.lastRequest("stat/gameHeart").get("t"));
        }
        // After the heartbeats a token refresh follows, and the session token changes from the
        // login token.
        Wait.until(() -> server.requestCount("sdk/refreshToken") == 1, 15000);
        Wait.until(() -> !loginToken.equals(SdkSession.getInstance().getToken()), 15000);
    }

    @Test
    public void tokenRefreshIsAllowedOncePerTenSeconds() {
        String loginToken = SdkSession.getInstance().getToken();
        Core.Result<String> first = new Core.Result<>();
        // A refresh right after login succeeds and replaces the token.
        TokenRefresh.refresh(first);
        assertEquals("ok", first.await());
        assertNotEquals(loginToken, SdkSession.getInstance().getToken());

        Core.Result<String> second = new Core.Result<>();
        TokenRefresh.refresh(second);
        // A second refresh within ten seconds is refused with code 0 and no message, the sync
        // variant returns false, and the server sees only one refresh.
        assertEquals("0:null", second.text);
        assertFalse(TokenRefresh.tokenRefreshSync());
        assertEquals(1, server.requestCount("sdk/refreshToken"));
    }
}
