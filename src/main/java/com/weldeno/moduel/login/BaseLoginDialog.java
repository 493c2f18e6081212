/*
 * Base for the login dialogs: it holds the caller's LoginCallBack and the shared SdkSession, and
 * routes success, failure and exit reports through helpers that check the activity first. A
 * success report also triggers the bind-email check and payment setup. A back press asks for
 * logout, and either outcome of that logout dialog closes this one and reports exit.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.email.BindEmailDialog;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.logout.LogoutRequestApi;
import com.weldeno.moduel.pay.GPPayMgr;
import com.weldeno.moduel.pay.GPPriceMgr;
import com.rallero.api.LoginCallBack;

/**
 * 登录相关的基类
 */

public abstract class BaseLoginDialog extends BaseDialog {
    protected LoginCallBack callback;
    protected SdkSession session;
    protected int loginType = 1;

    public BaseLoginDialog(Activity activity, LoginCallBack callback, String layoutName) {
        super(activity, layoutName);
        this.callback = callback;
        this.session = SdkSession.getInstance();
    }

    /**
     * 回调登录成功
     */
    protected void callbackSuccess(String userName, String userId, String token) {
        // Once the activity is finishing, no callback fires, and the bind-email check and payment
        // init are skipped as well.
        if(activity.isFinishing()){
            return;
        }
        if (callback != null) {
            callback.success(userName, userId, token);
        }

        BindEmailDialog.checkBindEmail(activity);
        GPPayMgr.init(getActivity());
    }

    /**
     * 回调登录失败
     */
    protected void callbackFailed(String message) {
        if(activity.isFinishing()){
            return;
        }
        if (callback != null) {
            callback.failed(message);
        }
    }

    protected void callbackExit() {
        // Clears cached prices and sends the exit request before the caller is told about the
        // exit.
        GPPriceMgr.clear();
        LogoutRequestApi.exit();
        if (callback != null) {
            callback.exit();
        }
    }

    @Override
    protected void handleBackAction() {
        showLogoutDialog();
    }

    /**
     * 弹出登出弹窗
     */
    protected void showLogoutDialog() {
        new LogoutDialog(activity, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                logout();
            }

            @Override
            public void failed(int alertType, String reason) {
                logout();
            }

            // Shared by both results, so a failed logout request still closes the dialog and
            // reports exit.
            private void logout(){
                dismiss();
                callbackExit();
            }
        }).show();
    }
}
