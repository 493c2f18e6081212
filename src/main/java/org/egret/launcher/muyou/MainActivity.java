/*
 * Hosts the Egret game in one activity and connects its calls to the RalleRo SDK and to
 * PlatformInfo. onCreate first sets up the launcher's views and its progress callback. It then
 * registers each game call under its own name and initializes the SDK. Only an init that needs no
 * update goes on to load the runtime, and the progress callback starts the runtime once the game
 * is loading. Each call from the game arrives as a JSON string and is parsed and run on the UI
 * thread; any answer goes back through the launcher under the same name, while back presses and
 * activity results are passed to the SDK.
 */
package org.egret.launcher.muyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.rallero.api.EnterGameCallBack;
import com.rallero.api.GameCallBack;
import com.rallero.api.InitCallBack;
import com.rallero.api.LoginCallBack;
import com.rallero.api.PayCallBack;
import com.rallero.api.PriceCallBack;
import com.rallero.api.PriceInfo;
import com.rallero.api.RalleRo;

import java.util.List;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.egret.launcher.egret_android_launcher.ToastHelper;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity: initializes the game SDK, then has the Egret launcher load and start the
 * game. The game's calls reach RalleRo and PlatformInfo through the launcher's external interfaces.
 */
public class MainActivity extends NativeActivity {

    private static final String TAG = "MainActivity";
    /**
     * Set in onCreate and not cleared in the shown code, so getActivity returns null before the
     * first onCreate and afterwards the most recently created instance.
     */
    private static MainActivity activity = null;

    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        FrameLayout rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        // No loading image: the welcome page (egret.mc's gameWelcomeUrl) shows until the game has
        // started, and in web view mode nothing would hide an image laid over the game.
        launcher.initViews(rootLayout);
        // Assigned before the SDK init that leads to loadRuntime, so the launcher's progress
        // states already reach this callback when loading begins.
        progressCallback = new NativeCallback() {
            @Override
            public void onCallback(String state, int value) {
                Log.d(TAG, "launcher: " + state);
                // Starting the runtime waits for the LoadingGame state rather than following
                // loadRuntime directly; a failed runtime load only shows a message and leaves the
                // activity open.
                if (state.equals(NativeLauncher.LoadingGame)) {
                    launcher.startRuntime(false);
                } else if (state.equals(NativeLauncher.LoadRuntimeFailed)) {
                    ToastHelper.showMessage("The game could not be loaded");
                }
            }
        };
        PlatformInfo.PlatformInstance();
        // Registered before the SDK init and so before the runtime can load, so a call the game
        // makes at startup already finds its handler.
        setExternalInterfaces();
        RalleRo.appStartUp(getApplication());
        RalleRo.init(this, RalleRo.PORTRAIT, true, new InitCallBack() {
            @Override
            public void initFinished(boolean needUpdate) {
                // With an update the dialog opens instead and updateDialogClosed follows.
                if (!needUpdate) {
                    launcher.loadRuntime("");
                }
            }

            @Override
            public void updateDialogClosed() {
                // Closing the update dialog ends the activity, so a player who needs an update
                // never reaches the game.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, after the superclass has handled
        // it.
        RalleRo.handleActivityResult(this, data, requestCode, resultCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here; the SDK handles the press, and the Runnable it is
            // given marks the runtime as exiting before the activity finishes.
            RalleRo.handleBackAction(this, new Runnable() {
                @Override
                public void run() {
                    launcher.setRuntimeGameExiting(true);
                    finish();
                }
            });
            // Returning true without calling super stops the platform's default back handling, so
            // the activity is not finished behind the SDK's dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A call from the game, named after the Java method it calls; its data is a JSON object with
     * that method's parameter names (login keeps the keys the game knows: logoutCDE for
     * autoLogInNewUi, and token, channelId, isInfoImproved for its answer's userName, userId,
     * token). It runs on the UI thread.
     */
    private abstract class GameCall implements INativePlayer.INativeInterface {
        /**
         * Used both as the external interface name and as the name that answer calls back under.
         */
        final String name;

        GameCall(String name) {
            this.name = name;
        }

        @Override
        public void callback(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Malformed JSON, or a key that call() needs but is missing or of the wrong
                    // type, surfaces here as a JSONException; it is logged with the raw data and
                    // the game gets no answer at all.
                    try {
                        call(new JSONObject(data));
                    } catch (JSONException e) {
                        Log.e(TAG, name + ": bad data " + data, e);
                    }
                }
            });
        }

        /**
         * Implementations read their keys with the throwing getters (getString, getInt,
         * getBoolean, getLong), so every key they read is required.
         */
        abstract void call(JSONObject data) throws JSONException;

        /**
         * Answers the game under the call's name: {"callback": the callback method, then its
         * values by parameter name}; a returned value is {"callback":"return","value":...}.
         */
        void answer(String callback, Object... values) {
            try {
                JSONObject json = new JSONObject().put("callback", callback);
                // Values are read as key, value pairs: answer("failed", "msg", "no") sends
                // {"callback":"failed","msg":"no"}, and answer("exit") sends only the callback
                // key.
                for (int i = 0; i < values.length; i += 2) {
                    json.put((String) values[i], values[i + 1]);
                }
                // Sent back under the call's own name, the same name setGameCall registered it
                // with.
                launcher.callExternalInterface(name, json.toString());
            } catch (JSONException e) {
                Log.e(TAG, name + ": bad answer", e);
            }
        }
    }

    /**
     * Registering by the call's own name keeps the dispatch name and the answer name the same.
     */
    private void setGameCall(GameCall call) {
        launcher.setExternalInterface(call.name, call);
    }

    /**
     * Each handler answers later through a callback the SDK invokes, answers at once with
     * "return", or sends nothing back (tutorialComplete, openURL, setPasteboard, keepScreenOn).
     */
    private void setExternalInterfaces() {
        setGameCall(new GameCall("login") {
            @Override
            void call(JSONObject data) throws JSONException {
                RalleRo.login(MainActivity.this, new LoginCallBack() {
                    @Override
                    public void success(String userName, String userId, String token) {
                        // For userName "u", userId "7" and token "k" the game receives
                        // {"callback":"success","token":"u","channelId":"7","isInfoImproved":"k"}.
                        answer("success", "token", userName, "channelId", userId, "isInfoImproved", token);
                    }

                    @Override
                    public void exit() {
                        answer("exit");
                    }

                    @Override
                    public void failed(String msg) {
                        answer("failed", "msg", msg);
                    }
                }, data.getBoolean("logoutCDE"));
            }
        });
        setGameCall(new GameCall("switchAccount") {
            @Override
            void call(JSONObject data) {
                // Takes no data; the game hears back only as {"callback":"run"} once the SDK runs
                // the Runnable.
                RalleRo.switchAccount(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        answer("run");
                    }
                });
            }
        });
        setGameCall(new GameCall("onlinePay") {
            @Override
            void call(JSONObject data) throws JSONException {
                // Seven keys are read in parameter order; gameMoney goes through getInt and
                // priceAmount through getLong, so a non-numeric value throws and the SDK is never
                // called.
                RalleRo.onlinePay(MainActivity.this, data.getString("orderNo"), data.getString("productId"),
                        data.getInt("gameMoney"), data.getString("gameMoneyName"), data.getString("payExtra"),
                        data.getString("priceCode"), data.getLong("priceAmount"), new PayCallBack() {
                            @Override
                            public void success(String msg) {
                                answer("success", "msg", msg);
                            }

                            @Override
                            public void failed(String s) {
                                answer("failed", "s", s);
                            }
                        });
            }
        });
        setGameCall(new GameCall("rigsterServer") {
            @Override
            void call(JSONObject data) throws JSONException {
                // The keys rolId and serId are read as spelled; gameCallBack answers under
                // "rigsterServer" with success or failed.
                RalleRo.rigsterServer(data.getString("rolId"), data.getString("serId"), gameCallBack(this));
            }
        });
        setGameCall(new GameCall("enterGame") {
            @Override
            void call(JSONObject data) throws JSONException {
                // EnterGameCallBack has only success and exit, so no failure message is ever
                // answered for this call.
                RalleRo.enterGame(MainActivity.this, data.getString("serverNo"), data.getString("serverName"),
                        data.getString("roleId"), data.getString("roleName"), data.getInt("rolLv"),
                        new EnterGameCallBack() {
                            @Override
                            public void success() {
                                answer("success");
                            }

                            @Override
                            public void exit() {
                                answer("exit");
                            }
                        });
            }
        });
        setGameCall(new GameCall("updateLevel") {
            @Override
            void call(JSONObject data) throws JSONException {
                RalleRo.updateLevel(data.getString("roleName"), data.getInt("rolLv"), gameCallBack(this));
            }
        });
        setGameCall(new GameCall("getPriceInfo") {
            @Override
            void call(JSONObject data) {
                RalleRo.getPriceInfo(MainActivity.this, new PriceCallBack() {
                    @Override
                    public void success(List<PriceInfo> list) {
                        // If converting one price throws, the loop stops but the prices built so
                        // far are still answered as success; an empty list gives
                        // {"callback":"success","list":[]}.
                        JSONArray prices = new JSONArray();
                        try {
                            for (PriceInfo info : list) {
                                prices.put(new JSONObject().put("productId", info.productId).put("price", info.price)
                                        .put("priceCurrencyCode", info.priceCurrencyCode).put("title", info.title)
                                        .put("description", info.description).put("priceAmount", info.priceAmount));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getPriceInfo: bad price", e);
                        }
                        answer("success", "list", prices);
                    }

                    @Override
                    public void failed(String msg) {
                        answer("failed", "msg", msg);
                    }
                });
            }
        });
        setGameCall(new GameCall("tutorialComplete") {
            @Override
            void call(JSONObject data) throws JSONException {
                RalleRo.tutorialComplete(MainActivity.this, data.getString("userId"), data.getInt("tutorialId"));
            }
        });
        setGameCall(new GameCall("openURL") {
            @Override
            void call(JSONObject data) throws JSONException {
                PlatformInfo.openURL(data.getString("url"));
            }
        });
        setGameCall(new GameCall("setPasteboard") {
            @Override
            void call(JSONObject data) throws JSONException {
                PlatformInfo.setPasteboard(data.getString("content"));
            }
        });
        setGameCall(new GameCall("getPasteboard") {
            @Override
            void call(JSONObject data) {
                // Answers right away with callback "return" and the clipboard text as value.
                answer("return", "value", PlatformInfo.getPasteboard());
            }
        });
        setGameCall(new GameCall("keepScreenOn") {
            @Override
            void call(JSONObject data) throws JSONException {
                PlatformInfo.keepScreenOn(data.getBoolean("on"), data.getBoolean("preModelParent"));
            }
        });
        setGameCall(new GameCall("hasNotchScreen") {
            @Override
            void call(JSONObject data) {
                // Answers right away with callback "return" and the boolean as value.
                answer("return", "value", PlatformInfo.hasNotchScreen());
            }
        });
    }

    /**
     * Static, so it relies only on the GameCall passed in: an updateLevel failure "x" goes back as
     * {"callback":"failed","msg":"x"} under the name updateLevel.
     */
    private static GameCallBack gameCallBack(final GameCall call) {
        return new GameCallBack() {
            @Override
            public void success() {
                call.answer("success");
            }

            @Override
            public void failed(String msg) {
                call.answer("failed", "msg", msg);
            }
        };
    }
}
