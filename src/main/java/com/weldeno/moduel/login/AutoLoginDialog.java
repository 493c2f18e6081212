/*
 * Shows the first saved account and, unless the user taps switch-account within two seconds, logs
 * it in automatically, by guest or normal login depending on the saved type. The delayed task and
 * the switch button share two flags. A tap that comes first sets cancelAutoLogin, so the task does
 * nothing. Once the task starts it clears canChangeUser, so a later tap only dismisses the dialog.
 * Success reports through the base callback; failure shows the reason and opens a full
 * LoginDialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.ui.widget.CHToast;
import com.rallero.api.LoginCallBack;

/**
 * 自动登录dialog
 */

public class AutoLoginDialog extends BaseLoginDialog{

    private TextView ch_dialog_change_user;
    private TextView ch_dialog_username;

    public AutoLoginDialog(Activity activity, LoginCallBack callback) {
        super(activity, callback, "ch_dialog_new_auto_login");
    }

    private LoginDialog loginDialog;

    /**
     * Set by the switch button and checked by the delayed task, so auto login never starts after
     * the user has asked to switch.
     */
    private boolean cancelAutoLogin = false;
    private boolean canChangeUser = true;
    @Override
    protected void initDialog() {
        ch_dialog_change_user = (TextView) getView("ch_dialog_change_user");
        ch_dialog_username = (TextView) getView("ch_dialog_username");

        ch_dialog_change_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(!canChangeUser){
                    return;
                }
                cancelAutoLogin = true;
                if(loginDialog == null){
                    // Created at most once per dialog instance, so repeated taps cannot stack
                    // several login dialogs.
                    loginDialog = new LoginDialog(activity,callback);
                    loginDialog.show();
                }

            }
        });

        // get(0) requires the session's user list to hold at least one entry when this dialog
        // initialises.
        final LoginUserInfo info = session.getUserList().get(0);
        ch_dialog_username.setText(info.getAutoLoginName());
        ch_dialog_username.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(cancelAutoLogin){
                    return;
                }
                // Cleared before the finishing check, so once the two-second delay has elapsed a
                // switch tap can no longer open LoginDialog.
                canChangeUser = false;
                if(activity.isFinishing()){
                    return;
                }
                ch_dialog_change_user.setEnabled(false);
                ch_dialog_change_user.setText("Đang tải");
                doAutoLogin(info);

            }
        },2000);
    }

    private void doAutoLogin(final LoginUserInfo info){
        IRequestListener<String> listener = new IRequestListener<String>() {
            @Override
            public void success(String result) {
                if(activity.isFinishing()){
                    return;
                }
                dismiss();
                callbackSuccess(info.userName, session.getCurrentUserId(),session.getToken());
            }

            @Override
            public void failed(int code, String reason) {
                if(activity.isFinishing()){
                    return;
                }
                dismiss();
                CHToast.show(activity,reason);
                new LoginDialog(activity,callback).show();
            }
        };
        // Guest accounts need no credentials; other types resend the stored name and password.
        if(info.type == LoginUserInfo.TYPE_GUEST){
            LoginRequestApi.loginGuest(listener);
        }else{
            LoginRequestApi.loginNormal(info.userName,info.passwd,listener);
        }
    }

    /**
     * Empty override, so the back key does not open the logout dialog that the base class would
     * show.
     */
    @Override
    protected void handleBackAction() {
        //什么也不做
    }
}
