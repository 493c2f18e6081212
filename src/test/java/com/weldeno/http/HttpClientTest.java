/*
 * Runs the SDK's HTTP client against a local test server after a fresh login. It covers the typed
 * post methods (map, JSON object, JSON array, string), signed requests and their error text, the
 * refresh-and-resend path for an expired token, and the blocking variant. Failed results are
 * compared as code and message text, such as "401:Signature error".
 */
package com.weldeno.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.rallero.api.GameCallBack;
import com.rallero.api.RalleRo;
import com.weldeno.local.SdkSession;
import com.weldeno.utils.CryptionUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import testsupport.Core;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private static final String EMAIL = "player@sdk.example";
    private GameServer server;

    @Before
    public void setUp() {
        Core.start();
        server = GameServer.start();
        Core.login(EMAIL);
    }

    /**
     * Builds a request for a passport path that also carries the device number; each call gets a
     * fresh Params.
     */
    private static Params passport(String path) {
        Params params = new Params();
        params.setPassportUrl(path);
        params.setDeviceNo();
        return params;
    }

    @Test
    public void signedRequestsGetTypedRepliesAndErrorsReachFailed() throws Exception {
        Params login = passport("login/normalLogin");
        login.setKV("un", EMAIL);
        login.setKV("pw", CryptionUtil.encodeMd5(Core.PASSWORD));
        Core.Result<Map<String, String>> map = new Core.Result<>();
        // The login reply is read as a map; its product entry is a JSON array in string form, and
        // its first id is reused below for the order.
        HttpClient.postGetMap(login, map);
        assertEquals("ok", map.await());
        assertTrue(new JSONArray(map.data.get("product")).length() > 0);

        Core.Result<JSONObject> json = new Core.Result<>();
        HttpClient.postGetJson(passport("account/findAccount"), json);
        assertEquals("ok", json.await());
        assertEquals(EMAIL, json.data.getJSONArray("account").getJSONObject(0).getString("username"));

        Params order = new Params();
        order.setPayUrl("pay/orderInfo");
        order.setTokenID();
        order.setKV("pi", new JSONArray(map.data.get("product")).getString(0));
        Core.Result<Map<String, String>> orderInfo = new Core.Result<>();
        HttpClient.postGetMap(order, orderInfo);
        assertEquals("ok", orderInfo.await());
        Params verify = new Params();
        verify.setPayUrl("pay/verifyOrder");
        verify.setTokenID();
        // The verify payload holds one purchase entry that ties the SDK order number from
        // orderInfo to the same product id, and the first element of the reply must report status
        // 1.
        verify.setKV("oi", new JSONArray().put(new JSONObject().put("data", new JSONObject()
                .put("developerPayload", orderInfo.data.get("sdk_orderno"))
                .put("productId", order.getData().get("pi")).put("purchaseToken", "p1"))).toString());
        Core.Result<JSONArray> array = new Core.Result<>();
        HttpClient.postGetJsonArray(verify, array);
        assertEquals("ok", array.await());
        assertEquals(1, array.data.getJSONObject(0).getInt("status"));

        // A wrong app key makes the signature mismatch, and the server answers 401.
        SdkSession.getInstance().setAppKey("not-the-app-key");
        Core.Result<JSONObject> badSign = new Core.Result<>();
        HttpClient.postGetJson(passport("account/findAccount"), badSign);
        assertEquals("401:Signature error", badSign.await());

        Params closed = new Params();
        // Port 1 gets no connection, so the request fails with no reply, and the result carries
        // the client's own network error text with code -1.
        closed.setUrl("https://passport.sdk.example:1/sdk/init");
        Core.Result<String> refused = new Core.Result<>();
        HttpClient.postGetString(closed, refused);
        assertEquals("-1:Lỗi mạng(1015)", refused.await());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheTypedRequestSentAgain() {
        String loginToken = SdkSession.getInstance().getToken();
        // With all tokens expired, the first game/userGame fails, one refreshToken call replaces
        // the token, and the same request is sent again with it, so the test expects two userGame
        // requests and one refresh.
        server.expireTokens();
        final String[] result = {null};
        GameCallBack back = new GameCallBack() {
            @Override
            public void success() {
                result[0] = "ok";
            }

            @Override
            public void failed(String msg) {
                result[0] = msg;
            }
        };
        RalleRo.rigsterServer("r1", "s1", back);
        Wait.until(() -> result[0] != null, 15000);
        assertEquals("ok", result[0]);
        assertEquals(2, server.requestCount("game/userGame"));
        assertEquals(1, server.requestCount("sdk/refreshToken"));
        assertNotEquals(loginToken, SdkSession.getInstance().getToken());
        assertEquals(SdkSession.getInstance().getToken(), server.lastRequest("game/userGame").get("t"));

        // "[206]" before the message also means an invalid token; a refused refresh (the 10 s
        // throttle) hands the request's own message on.
        result[0] = null;
        server.failNext("game/userGame", 500, "[206] session ended");
        RalleRo.rigsterServer("r1", "s1", back);
        Wait.until(() -> result[0] != null, 15000);
        assertEquals("[206] session ended", result[0]);
        assertEquals(1, server.requestCount("sdk/refreshToken"));
    }

    @Test
    public void syncRequestRefreshesTokenAndRetriesOnce() {
        // The blocking variant refreshes once and retries; a second expiry right after falls
        // inside the ten-second refresh window and ends with code -5.
        server.failNext("sdk/init", 206, "Token expired");
        RequestSyncResult<JSONObject> result = HttpClient.postSyncJson(passport("sdk/init"));
        assertTrue(result.isSuccess());
        assertEquals(1, server.requestCount("sdk/refreshToken"));
        assertEquals(SdkSession.getInstance().getToken(), server.lastRequest("sdk/init").get("t"));

        server.failNext("sdk/init", 206, "Token expired");
        assertEquals(-5, HttpClient.postSyncJson(passport("sdk/init")).code);
    }
}
