package com.rallero.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.appsflyer.AppsflyerMgr;
import com.weldeno.moduel.game.GameHelper;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.game.GameRequestApi;
import com.weldeno.moduel.init.InitMgr;
import com.weldeno.moduel.init.SwitchAccountMgr;
import com.weldeno.moduel.login.FbLogic;
import com.weldeno.moduel.login.LoginHelper;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.logout.LogoutRequestApi;
import com.weldeno.moduel.pay.GPPayMgr;
import com.weldeno.moduel.pay.GPPriceMgr;
import com.weldeno.moduel.pay.PayInfo;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.NetworkUtils;

/**
 * RalleRo main entry
 */

public class RalleRo {
    /**
     * Throws so the class can never be instantiated, even by reflection; every entry point is
     * static.
     */
    private RalleRo() {
        throw new RalleRoException();
    }

    /**
     * Orientation values accepted as the desire argument of init.
     */
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;

    /**
     * Initialize the RalleRo.
     *
     * @param activity Running Activity instance.
     * @param desire   PORTRAIT or LANDSCAPE
     * @param debug    debug flag
     * @param back     Callback for whether the initialization is successful.
     * @see InitCallBack
     */
    public static void init(Activity activity, int desire, boolean debug, InitCallBack back) {
        if (activity == null) {
            throw new RalleRoException("Argument 'activity' in Methed 'RalleRo.init' can't be null !!!");
        }
        // An offline device only gets a toast; initialization still proceeds so the callback
        // reports the outcome.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CHToast.show(activity, "Network unavailable");
        }
        InitMgr.init(activity, desire, debug, back);
    }

    /**
     * Switch Account.
     */
    public static void switchAccount(Activity activity, Runnable runnable) {
        // Runs the logout exit step before handing over to the switch, so the new account starts
        // without the old session state.
        LogoutRequestApi.exit();
        SwitchAccountMgr.doSwitch(activity, runnable);
    }

    /**
     * Login to app
     *
     * @param activity  Running Activity instance.
     * @param back      the callback for cancel and success
     */
    public static void login(Activity activity, LoginCallBack back,
                             boolean autoLogInNewUi) {
        // Always passes attemptInit as true; the four-argument overload ignores that flag.
        login(activity, back, autoLogInNewUi, true);
    }

    /**
     * Login to app
     *
     * @param activity    Running Activity instance
     * @param back        the callback for cancel and success
     * @param attemptInit not used
     */
    public static void login(Activity activity, LoginCallBack back,
                             boolean autoLogInNewUi, boolean attemptInit) {
        // Checks the activity before login; LoginCallBack receives success, failed or exit.
        SdkSession.isContextNull(activity);
        LoginHelper.doLogin(activity, back, autoLogInNewUi);

    }

    /**
     * Shows the logout dialog and runs the exit callback when it finishes.
     *
     * @param activity     Running Activity instance.
     * @param exitCallback Run after the logout, whatever its result.
     */
    public static void handleBackAction(Activity activity, final Runnable exitCallback) {
        SdkSession.isContextNull(activity);
        // Success and failure are handled the same way, so the cached prices are cleared and the
        // exit callback runs whatever the logout result.
        IRequestListener<String> listener = new IRequestListener<String>() {
            @Override
            public void success(String data) {
                exit();
            }

            @Override
            public void failed(int errorCode, String msg) {
                exit();
            }

            private void exit() {
                GPPriceMgr.clear();
                LogoutRequestApi.exit();
                // The exit callback may be null; in that case only the cleanup runs.
                if (exitCallback != null) {
                    exitCallback.run();
                }
            }
        };
        LogoutDialog dialog = new LogoutDialog(activity, listener);
        dialog.show();
    }

    /**
     * Starts an online payment.
     *
     * @param activity Running Activity instance.
     * @param back     Callback for the payment result.
     */
    public static void onlinePay(Activity activity, String orderNo,
                                 String productId, int gameMoney,
                                 String gameMoneyName, String payExtra,
                                 String priceCode, long priceAmount,
                                 PayCallBack back) {
        // Copies the arguments unchanged into PayInfo; priceAmount is taken as given, with no
        // check against priceCode.
        PayInfo payInfo = new PayInfo();
        payInfo.orderNo = orderNo;
        payInfo.gameMoney = gameMoney;
        payInfo.payExtra = payExtra;
        payInfo.gameMoneyName = gameMoneyName;
        payInfo.productId = productId;
        payInfo.priceAmount = priceAmount;
        payInfo.priceCode = priceCode;
        GPPayMgr.pay(activity, payInfo, back);
    }

    /**
     * Register the current server.
     *
     * @param back   Give the results of the back.
     */
    public static void rigsterServer(String rolId, String serId, final GameCallBack back) {
        GameRequestApi.rigsterServer(rolId, serId, new IRequestListener<String>() {

            @Override
            public void success(String t) {
                // A null callback is allowed; the server registration still runs and its result is
                // dropped.
                if (back != null) {
                    back.success();
                }
            }

            @Override
            public void failed(int errorCode, String msg) {
                if (back != null) {
                    back.failed(msg);
                }
            }
        });
    }

    /**
     * Report the current server and user role information.
     *
     * @param back      Give the results of the back.
     */
    public static void enterGame(Activity ctx, String serverNo, String serverName, String roleId, String roleName, int rolLv, EnterGameCallBack back) {
        // Reuses the session's GameInfo so fields not set here survive, and creates one only if
        // none is stored yet.
        GameInfo game = SdkSession.getInstance().getGameInfo();
        if (game == null) {
            game = new GameInfo();
        }
        game.serverNo = serverNo;
        game.serverName = serverName;
        game.roleId = roleId;
        game.roleName = roleName;
        // The level is stored as a string, so 12 becomes "12".
        game.roleLevel = String.valueOf(rolLv);
        SdkSession.getInstance().setGameInfo(game);
        // The session is updated before the report so GameHelper sees the new server and role.
        GameHelper.enterGame(ctx, back, false);
    }

    /**
     * Report the role level.
     */
    public static void updateLevel(String roleName, int rolLv, GameCallBack back) {
        // Only the role name and level change; the server fields from enterGame are kept.
        GameInfo game = SdkSession.getInstance().getGameInfo();
        if (game == null) {
            game = new GameInfo();
        }
        game.roleName = roleName;
        game.roleLevel = String.valueOf(rolLv);
        SdkSession.getInstance().setGameInfo(game);
        GameHelper.levelUp(back);
        // Also sends the level to AppsFlyer, whatever happens to the level report.
        AppsflyerMgr.level(SdkSession.getInstance().getAppContext(), rolLv, roleName);
    }

    public static void handleActivityResult(Activity context, Intent data, int requestCode, int resultCode) {
        SdkSession.isContextNull(context);
        // Facebook gets every result first, even a null intent, as long as its login was set up.
        if (FbLogic.hasInited()) {
            FbLogic.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // Results with no intent or no extras never reach payment handling.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        GPPayMgr.handlePayResult(context, requestCode, resultCode, data);
    }

    public static void getPriceInfo(Activity activity, PriceCallBack callBack) {
        GPPriceMgr.getPriceInfo(activity, callBack);
    }

    /**
     * Kept under code shrinking so it can be called by name, for example from the Application
     * class.
     */
    @Keep
    public static void appStartUp(Application application) {
        AppsflyerMgr.init(application);
    }

    @Keep
    public static void tutorialComplete(Context context, String userId, int tutorialId) {
        AppsflyerMgr.tutorialComplete(context, tutorialId, userId);
    }
}
