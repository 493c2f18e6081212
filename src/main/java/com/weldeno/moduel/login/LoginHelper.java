/*
 * Picks the first login screen. With saved accounts it shows AutoLoginDialog when autoLogInNewUi
 * is set and LoginDialog otherwise; with none it shows SelectorLoginDialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.local.SdkSession;
import com.rallero.api.LoginCallBack;

/**
 * 统一管理所有登录入口
 */

public class LoginHelper {

    /**
     * @param autoLogInNewUi 是否开启弹窗自动登录
     */
    public static void doLogin(Activity activity, LoginCallBack callBack, boolean autoLogInNewUi) {
        SdkSession session = SdkSession.getInstance();
        boolean hasAccount = session.hasAccount();
        BaseLoginDialog dialog;
        // The combined check must come before the plain hasAccount branch, or auto login would
        // never be chosen.
        if (hasAccount && autoLogInNewUi) {
            dialog = new AutoLoginDialog(activity, callBack);
        } else if (hasAccount) {
            dialog = new LoginDialog(activity, callBack);
        } else {
            dialog = new SelectorLoginDialog(activity, callBack);
        }

        dialog.show();
    }
}
