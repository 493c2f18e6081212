/*
 * Builds and sends the game-related server requests. Each method fills a Params with a path,
 * shared fields from its setters and its own keys, then posts it through HttpClient. The
 * callback-based methods pass null to success. enterGame stores the returned server, role and
 * session data in the SdkSession GameInfo and then starts GameHeart, whose beats call send. The
 * token-refresh methods read stored credentials for the session's user and save the new token into
 * SdkSession.
 */
package com.weldeno.moduel.game;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.appsflyer.AppsflyerMgr;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.Map;

import org.json.JSONObject;

public class GameRequestApi {

    private static final String TAG = "GameRequestApi";

    /**
     * Sends the role id under "ps" and the server id under "pn"; the response body is ignored and
     * the callback gets null.
     */
    public static void rigsterServer(String roleId, String serverId,
                                     final IRequestListener<String> callback) {
        Params params = new Params();
        params.setPassportUrl("game/userGame");
        params.setTokenID();
        params.setPlatformId();
        params.setDeviceNo();

        params.setKV("ps", roleId);
        params.setKV("pn", serverId);

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> res) {
                LogUtil.debugLog("LevelUp请求成功");
                if (callback != null) {
                    callback.success(null);
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
                if (callback != null) {
                    callback.failed(errorCode, msg);
                }
            }
        });
    }

    /**
     * Fields come only from the shared setters; the response is discarded and the callback
     * receives null.
     */
    public static void levelUp(final IRequestListener<String> callback) {
        Params params = new Params();
        params.setPassportUrl("game/roleLevel");
        params.setTokenID();
        params.setPlatformId();
        params.setGameInfo();
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> res) {
                LogUtil.debugLog("LevelUp请求成功");
                if (callback != null) {
                    callback.success(null);
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
                if (callback != null) {
                    callback.failed(errorCode, msg);
                }
            }
        });
    }

    /**
     * One heartbeat carrying user name, device model, operator and network type; failures are
     * ignored, and GameHeart schedules the next beat regardless of this result.
     */
    public static void send(final boolean isTokenRefresh) {
        SdkSession session = SdkSession.getInstance();

        Params params = new Params();
        params.setPassportUrl("stat/gameHeart");
        params.setTokenID();
        params.setGameInfo();
        params.setDeviceNo();

        params.setKV("un", session.getUserName());
        params.setKV("mt", android.os.Build.MODEL);
        params.setKV("no", DeviceUtil.getOperators(session.getAppContext()));
        params.setKV("nw", NetworkUtils.getNetworkType(session.getAppContext()));

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {

            @Override
            public void success(Map<String, String> res) {
                LogUtil.debugLog(TAG, "post_success");
                // Only beats flagged by GameHeart go on to a token refresh, which TokenRefresh may
                // still skip under its 10-second throttle.
                if (isTokenRefresh) {
                    TokenRefresh.refresh(null);
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
            }
        });
    }

    public static void enterGame(final IRequestListener<String> listener) {
        final Context context = SdkSession.getInstance().getAppContext();
        Params params = new Params();
        params.setPassportUrl("game/enterGame");
        params.setTokenID();
        params.setGameInfo();
        params.setSourceInfo(true, false);
        params.setDeviceNo();
        params.setLocalId();
        params.setLongLatitude();
        params.setPlatformId();

        params.setKV("nw", NetworkUtils.getNetworkType(context));
        params.setKV("no", DeviceUtil.getOperators(context));
        params.setKV("mt", android.os.Build.MODEL);
        // sysv is the device's numeric API level.
        params.setKV("sysv", android.os.Build.VERSION.SDK_INT);

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {

            @Override
            public void success(Map<String, String> res) {
                // Success needs a non-null response with both server_id and role_id; anything else
                // reaches the listener as a failure with the fixed 1005 message.
                if (res != null) {
                    Context context = SdkSession.getInstance().getAppContext();
                    String serverId = res.get("server_id");
                    String paySort = res.get("pay_sort");
                    String roleId = res.get("role_id");
                    String sessionId = res.get("session_id");
                    String isFirstRole = res.get("isFirstRole");

                    // An isFirstRole of "1" records a role creation with AppsflyerMgr even when
                    // the id check below then fails.
                    if (context != null
                            && !TextUtils.isEmpty(isFirstRole)
                            && isFirstRole.equals("1")) {
                        AppsflyerMgr.createRole(context);
                    }

                    if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(roleId)) {
                        if (TextUtils.isEmpty(sessionId)) {
                            // Without session_id the current time in whole seconds is used, e.g.
                            // 1234567890123 ms becomes "1234567890".
                            sessionId = String.valueOf(System.currentTimeMillis() / 1000);
                        }
                        // An existing GameInfo is updated in place, keeping its other fields; only
                        // these four are overwritten.
                        GameInfo game = SdkSession.getInstance().getGameInfo();
                        if (game == null) {
                            game = new GameInfo();
                        }
                        game.serverId = serverId;
                        game.paySort = paySort;
                        game.sdkRoleId = roleId;
                        game.sdkSessionId = sessionId;

                        SdkSession.getInstance().setGameInfo(game);
                        // The listener is told of success before the heartbeat is registered, so
                        // its callback runs first.
                        if (listener != null) {
                            listener.success(null);
                        }

                        if (context != null) {
                            GameHeart.registerAndSend(context);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.failed(0, "Unknown response error(1005)");
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
                if (listener != null) {
                    // The transport's error code is replaced by 0; only the message reaches the
                    // listener.
                    listener.failed(0, msg);
                }
            }
        });
    }

    public static void tokenRefresh(final IRequestListener<String> listener) {
        SdkSession session = SdkSession.getInstance();
        String userName = session.getUserName();

        Params params = new Params();
        params.setPassportUrl("sdk/refreshToken");

        // ut is 2 when the user name is a phone number and 1 otherwise.
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1);
        params.setKV("un", userName);

        String authToken = null;
        String pass = null;
        LoginUserInfo user = UserDBHelper.getUser(session.getAppContext(), userName);
        // With no stored user for this name, pw and at are sent as null.
        if (user != null) {
            authToken = user.autoToken;
            pass = user.passwd;
        }

        params.setKV("pw", pass);
        params.setKV("at", authToken);

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {

            @Override
            public void success(Map<String, String> res) {
                LogUtil.errorLog(TAG, "TokenRefresh success");
                // A refresh counts as done only when the response carries a non-empty token, which
                // becomes the session token.
                if (res != null) {
                    String token = res.get("token");
                    if (!TextUtils.isEmpty(token)) {
                        SdkSession.getInstance().setToken(token);
                        if (listener != null) {
                            listener.success(null);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.failed(0, "Unknown response error(1005)");
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
                LogUtil.errorLog(TAG, "TokenRefresh fail：" + msg);
                if (listener != null) {
                    listener.failed(errorCode, msg);
                }
            }
        });
    }

    /**
     * 同步请求token刷新
     */
    public static boolean tokenRefreshSync() {
        // Builds the same request as tokenRefresh but blocks on HttpClient.postSyncJson; returns
        // true only when a non-empty token was stored, and false for every other outcome,
        // including a failed request.
        SdkSession session = SdkSession.getInstance();
        String userName = session.getUserName();

        Params params = new Params();
        params.setPassportUrl("sdk/refreshToken");

        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1);
        params.setKV("un", userName);

        String authToken = null;
        String pass = null;
        LoginUserInfo user = UserDBHelper.getUser(session.getAppContext(), userName);
        if (user != null) {
            authToken = user.autoToken;
            pass = user.passwd;
        }

        params.setKV("pw", pass);
        params.setKV("at", authToken);

        RequestSyncResult result = HttpClient.postSyncJson(params);
        if (result.isSuccess()) {
            JSONObject res = (JSONObject) result.data;
            if (res != null) {
                // The "" fallback sends a missing token field down the false path.
                String token = res.optString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    SdkSession.getInstance().setToken(token);
                    return true;
                }
            }
        }

        return false;
    }
}
