/*
 * Stand-in for the Facebook Android SDK (a sign-in service that can't be had here): only the
 * members the app calls. logInWithReadPermissions starts the sign-in screen for a result
 * (action ACTION_LOGIN, request code REQUEST_CODE); the screen answers RESULT_OK with the extras
 * EXTRA_USER_ID, EXTRA_TOKEN and EXTRA_NAME, RESULT_CANCELED, or an EXTRA_ERROR message. The
 * activity hands that result to CallbackManager.onActivityResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    private DefaultAudience defaultAudience;
    private LoginBehavior loginBehavior;
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Only stored here, and nothing reads it; the SDK sends the audience with each sign-in
     * request.
     */
    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    /**
     * Also only stored; the SDK uses the behavior to choose how the sign-in screen is reached.
     */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        if (permissions != null) {
            intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * Called by the CallbackManager the result was given to; false when the result is not a
     * sign-in of that manager.
     */
    public boolean onActivityResult(CallbackManager manager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || manager != callbackManager) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(userId)) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            callback.onError(new FacebookException(error != null ? error : "Facebook sign-in failed"));
            return true;
        }
        AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), userId);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_NAME)));
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
