/*
 * Drives a Facebook login and exchanges the resulting user id and access token for an account
 * through LoginRequestApi.loginThird. A lazily created singleton owns the LoginManager, its
 * CallbackManager and the listener of the current attempt. The host activity must forward
 * onActivityResult so that the callback registered in the constructor fires. Each outcome of an
 * attempt tears the singleton down, so the next click builds a fresh one. A nested ProfileTracker
 * waits for the Facebook profile name and stores it as the alias of the saved account, whichever
 * arrives first, the profile or the server reply.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class FbLogic {


    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private IRequestListener<String> logicListener;

    private static FbLogic instance;

    public static boolean hasInited() {
        return instance != null;
    }

    public static FbLogic getInstance() {
        if (instance == null)
            instance = new FbLogic();
        return instance;
    }

    /**
     * Nulls the fields as well as the static reference, so a late callback still holding this
     * object finds no listener to notify.
     */
    public static void destory() {
        if (instance != null) {
            instance.callbackManager = null;
            instance.loginManager = null;
            instance.logicListener = null;
            LogUtil.errorLog("--------FbLogic destroy");
        }
        instance = null;
    }

    private FbLogic() {
        LogUtil.errorLog("--------FbLogic init");
        loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        callbackManager = CallbackManager.Factory.create();
        FbNameTracker.register();
        this.register();
    }

    private void register() {
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // The Facebook user id becomes the login name and the access token the password
                // for the server call; a null token or empty id is reported as a failure.
                if (accessToken != null) {
                    String userName = accessToken.getUserId();
                    String passwd = accessToken.getToken();
                    if (!TextUtils.isEmpty(userName)) {
                        thirdLogin(userName, passwd);
                        return;
                    }
                }
                if (logicListener != null)
                    logicListener.failed(0, "Facebook login error(101)");
                FbNameTracker.destroy();
                destory();

            }

            @Override
            public void onCancel() {
                if (logicListener != null)
                    logicListener.failed(0, "Canceled");
                FbNameTracker.destroy();
                destory();
            }

            @Override
            public void onError(FacebookException e) {
                if (logicListener != null)
                    logicListener.failed(0, e.getMessage());
                FbNameTracker.destroy();
                destory();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void click(Activity activity, IRequestListener<String> logicListener) {
        this.logicListener = logicListener;
        // Logging out any current Facebook session first makes each click start a fresh login
        // instead of reusing the old token.
        if (AccessToken.getCurrentAccessToken() != null)//当前已经登录
            loginManager.logOut();//退出账号

        loginManager.logInWithReadPermissions(activity, null);

    }

    private void thirdLogin(String id, String token) {
        LoginRequestApi.loginThird("1", id, token, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                // Hands the server's result to the tracker as the account name. The tracker is not
                // destroyed on this path, so a profile name that arrives later can still be
                // stored.
                FbNameTracker.setName(result);
                if (logicListener != null)
                    logicListener.success(result);
                destory();
            }

            @Override
            public void failed(int alertType, String reason) {
                if (logicListener != null)
                    logicListener.failed(alertType, reason);
                destory();
                FbNameTracker.destroy();
            }

        });
    }

    static class FbNameTracker extends ProfileTracker {
        static String alias;
        static String userName;
        static FbNameTracker tracker;

        @Override
        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            // Re-reads the current profile instead of using the argument; a null profile leaves
            // the tracker running.
            currentProfile = Profile.getCurrentProfile();
            if (currentProfile == null) return;
            alias = currentProfile.getName();
            // If the server reply came first, its account name is waiting, so the alias is written
            // now; in every case tracking stops after the first non-null profile.
            if (!TextUtils.isEmpty(userName)) {
                setName(userName);
            }
            destroy();
        }

        /**
         * Two-sided handoff. With no alias yet, the name is parked for onCurrentProfileChanged.
         * With an alias, the saved account is updated and both statics are cleared. Example: the
         * reply comes first, so setName(a) parks a. A profile with name n then arrives, setName(a)
         * runs again, and alias n is written into a's record.
         */
        public static void setName(String userName) {
            if (TextUtils.isEmpty(alias)) {
                FbNameTracker.userName = userName;
                return;
            }
            Context c = SdkSession.getInstance().getAppContext();
            LoginUserInfo info = UserDBHelper.getUser(c, userName);
            if (info != null) {
                info.alias = alias;
                UserDBHelper.updateUser(c, info);
            }
            alias = null;
            FbNameTracker.userName = null;
        }

        public static void register() {
            // Stops any earlier tracker first, so only one instance is tracking at a time.
            destroy();
            tracker = new FbNameTracker();
        }

        public static void destroy() {
            if (tracker != null) {
                LogUtil.errorLog("--------FbNameTracker destroy");
                tracker.stopTracking();
                tracker = null;
            }
        }
    }

}
