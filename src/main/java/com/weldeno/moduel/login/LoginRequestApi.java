/*
 * Builds and sends the five passport requests (register, normal, auto, third-party and guest
 * login) and turns each server reply into local state. Each public method fills a Params with its
 * endpoint path, device and location fields and its own keys. It then posts the request through
 * HttpClient.postGetMap with a RequestListener that remembers the login kind and any credentials.
 * On a usable reply that listener adds or updates the LoginUserInfo row through UserDBHelper and
 * fills the shared SdkSession with token, name, id and bound-phone flag. Only after that does it
 * pass the user name to the caller's String listener.
 */
package com.weldeno.moduel.login;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.appsflyer.AppsflyerMgr;
import com.weldeno.moduel.pay.GPPriceMgr;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.Map;

public class LoginRequestApi {

    private static final String TAG = LoginRequestApi.class.getSimpleName();

    /**
     * Register and normal login share the value 1, so RequestListener handles both in one branch
     * and cannot tell them apart.
     */
    private static final int TYPE_LOGIN_NORMAL = 1;
    private static final int TYPE_LOGIN_REGISTER = 1;
    private static final int TYPE_LOGIN_AUTO = 0;
    private static final int TYPE_LOGIN_THIRD = 3;
    private static final int TYPE_LOGIN_GUEST = 4;

    /**
     * 注册
     */
    public static void loginRegister(String userName, String passwd, IRequestListener<String> listener){
        Params params = new Params();
        params.setPassportUrl("register/normalReg");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true,false);
        // passwd is sent exactly as the caller gives it; RegisterDialog passes an MD5 hash, and
        // that same string is later written to the local user row.
        params.setKV("pw",passwd);
        params.setKV("un",userName);
        // The password rides along so the reply handler can save the account as a normal account
        // with this password.
        HttpClient.postGetMap(params,new RequestListener(TYPE_LOGIN_REGISTER, userName, passwd, listener));
    }

    /**
     * 普通登陆
     */
    public static void loginNormal(String userName, String passwd, IRequestListener<String> listener){
        Params params = new Params();
        params.setPassportUrl("login/normalLogin");
        params.setLongLatitude();
        params.setDeviceNo();
        params.setKV("pw",passwd);
        params.setKV("un",userName);
        HttpClient.postGetMap(params,new RequestListener(TYPE_LOGIN_NORMAL,userName,passwd,listener));
    }
    /**
     * 自动登陆
     */
    public static void loginAuto(String userName, String autoToken, IRequestListener<String> listener){
        Params params = new Params();
        params.setPassportUrl("login/autoLogin");
        params.setLocalId();
        params.setLongLatitude();
        params.setDeviceNo();
        params.setKV("un",userName);
        params.setKV("at",autoToken);
        // ut tells the server how to read un: 2 when VerifyFormatUtil.isPhoneNum accepts the name,
        // otherwise 1.
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName)? 2: 1);
        // No password is passed, so the reply only refreshes the auto token of a row that already
        // exists.
        HttpClient.postGetMap(params,new RequestListener(TYPE_LOGIN_AUTO,userName,null, listener));
    }

    /**
     * 三方登陆
     *
     * @param thirdPlatform 平台
     * @param thirdId 三方id
     * @param thirdToken 三方token
     * @param listener 监听
     */
    public static void loginThird(String thirdPlatform,String thirdId,String thirdToken, IRequestListener<String> listener){
        Params params = new Params();
        params.setPassportUrl("login/thirdLogin");
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true,false);
        params.setPlatformId();
        params.setDeviceNo();
        params.setKV("tp",thirdPlatform);
        params.setKV("ta",thirdId);
        params.setKV("tat",thirdToken);
        // User name and password are null because the reply supplies the user name and, for a new
        // row, the password.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_THIRD,null, null, listener));
    }

    /**
     * 游客登陆
     */
    public static void loginGuest(IRequestListener<String> listener){
        Params params = new Params();
        params.setPassportUrl("login/guestLogin");
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setPlatformId();
        params.setDeviceNo();
        // A guest has no credentials; the reply's username becomes the key of the local row.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_GUEST, null, null, listener));
    }

    /**
     * Adapts the map-shaped reply to the caller's String listener. success overwrites userName and
     * passwd for some kinds, so each request gets its own instance.
     */
    static class RequestListener implements IRequestListener<Map<String, String>> {

        private int type;
        private String userName;
        private String passwd;
        private IRequestListener<String> listener;

        public RequestListener(int type, String userName, String passwd, IRequestListener<String> listener) {
            this.type = type;
            this.userName = userName;
            this.passwd = passwd;
            this.listener = listener;
        }

        @Override
        public void success(Map<String, String> data) {
            if (data != null) {
                String userId = data.get("userid");
                String token = data.get("token");
                String autoToken = data.get("auto_token");
                String isBind = data.get("isBind");
                // The product list reaches GPPriceMgr before the reply is checked, so it is set
                // even when the reply is then rejected.
                GPPriceMgr.setSkus(data.get("product"));
                // 三方登陆和游客登陆以服务端返回的username为准
                if (type == TYPE_LOGIN_THIRD || type == TYPE_LOGIN_GUEST) {
                    userName = data.get("username");
                }
                // User name, user id and token must all be non-empty, otherwise control falls to
                // failed with code 0; for example a guest reply without username is reported as
                // Unknown response error(1005).
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
                    Context context = SdkSession.getInstance().getAppContext();

                    // The row found by user name, if any, decides between addUser and updateUser
                    // in each branch below.
                    LoginUserInfo loginUserInfo = UserDBHelper.getUser(context, userName);
                    // With an empty password no row is written at all, yet the session below is
                    // still filled.
                    if ((type == TYPE_LOGIN_REGISTER || type == TYPE_LOGIN_NORMAL) && !TextUtils.isEmpty(passwd)) {
                        if (loginUserInfo == null) {
                            loginUserInfo = new LoginUserInfo();
                            loginUserInfo.userName = userName;
                            loginUserInfo.passwd = passwd;
                            loginUserInfo.autoToken = autoToken;
                            loginUserInfo.type = LoginUserInfo.TYPE_NORMAL;
                            UserDBHelper.addUser(context, loginUserInfo);
                        } else {
                            loginUserInfo.passwd = passwd;
                            loginUserInfo.autoToken = autoToken;
                            UserDBHelper.updateUser(context, loginUserInfo);
                        }
                    } else if (type == TYPE_LOGIN_AUTO) {
                        // Auto login never creates a row; it only refreshes the token of a known
                        // account.
                        if(loginUserInfo != null){
                            loginUserInfo.autoToken = autoToken;
                            UserDBHelper.updateUser(context, loginUserInfo);
                        }
                    } else if (type == TYPE_LOGIN_THIRD) {
                        // The server supplies the password here, but it is stored only when the
                        // row is new; an existing row keeps its old password.
                        passwd = data.get("passwd");
                        String isReg = data.get("isReg");
                        // isReg equal to 1 is reported to AppsflyerMgr with kind 1; RegisterDialog
                        // reports its own signups with 0.
                        if (!TextUtils.isEmpty(isReg) && isReg.equals("1")) {
                            AppsflyerMgr.register(context, 1);
                        }
                        if (loginUserInfo == null) {
                            loginUserInfo = new LoginUserInfo();
                            loginUserInfo.userName = userName;
                            loginUserInfo.passwd = passwd;
                            loginUserInfo.autoToken = autoToken;
                            loginUserInfo.type = LoginUserInfo.TYPE_THIRD;
                            UserDBHelper.addUser(context, loginUserInfo);
                        } else {
                            loginUserInfo.autoToken = autoToken;
                            UserDBHelper.updateUser(context, loginUserInfo);
                        }
                    } else if (type == TYPE_LOGIN_GUEST) {
                        // 游客登陆
                        if (loginUserInfo == null) {
                            loginUserInfo = new LoginUserInfo();
                            loginUserInfo.userName = userName;
                            loginUserInfo.autoToken = autoToken;
                            loginUserInfo.type = LoginUserInfo.TYPE_GUEST;
                            UserDBHelper.addUser(context, loginUserInfo);
                        } else {
                            loginUserInfo.autoToken = autoToken;
                            UserDBHelper.updateUser(context, loginUserInfo);
                        }
                    }
                    // The session is filled before the listener runs because the dialogs read the
                    // user id and token back from SdkSession inside success.
                    SdkSession sdkSession = SdkSession.getInstance();
                    sdkSession.setToken(token);
                    sdkSession.setUserName(userName);
                    sdkSession.setUserId(userId);
                    sdkSession.setIsBoundPhone(isBind);
                    if (listener != null) {
                        listener.success(userName);
                    }
                    return;
                }
            }

            failed(0, "Unknown response error(1005)");
        }

        @Override
        public void failed(int code, String message) {
            // Logs, then forwards code and message unchanged; with a null listener the failure
            // goes no further than the log.
            LogUtil.debugLog(TAG, "failed:" + message);
            if (listener != null) {
                listener.failed(code, message);
            }
        }
    }
}
