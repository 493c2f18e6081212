/*
 * Entry dialog offering guest, existing-account, sign-up and Facebook paths. Guest and Facebook
 * logins start a loading dialog and pass this dialog as the String listener, so both end in the
 * shared success or failed methods. Sign-up opens RegisterDialog with this dialog as its parent,
 * and the login button swaps to LoginDialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;

import com.weldeno.http.IRequestListener;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.rallero.api.LoginCallBack;

public class SelectorLoginDialog extends BaseLoginDialog implements IRequestListener<String> {

    public interface FindAccountCallback{
        void findAccount(String account);
    }

    private View btnGuest,btnToLogoin,btnSignUp,btnFacebook;

    public SelectorLoginDialog(Activity activity, LoginCallBack createLoginCallBack) {
        super(activity, createLoginCallBack, "ch_dialog_new_selector_login");
    }

    @Override
    protected void initDialog() {
        btnGuest = getView("ch_dialog_selector_login_guest");
        btnGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guestLogin();
            }
        });

        btnToLogoin = getView("ch_dialog_selector_login_login");
        btnToLogoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLoginDialog();
            }
        });
        btnSignUp = getView("ch_dialog_selector_login_sign_up");
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing this dialog lets RegisterDialog hide it and show it again on back.
                new RegisterDialog(SelectorLoginDialog.this, callback).show();
            }
        });
        btnFacebook = getView("ch_dialog_selector_login_face_book");
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fbLogin();
            }
        });
    }

    private void toLoginDialog(){
        // Dismissed before the login dialog appears, unlike sign-up, which only hides this one.
        dismiss();
        new LoginDialog(activity, callback).show();
    }

    private void guestLogin() {
        LoadingDialog.start(activity);
        LoginRequestApi.loginGuest(this);
    }

    private void fbLogin() {
        LoadingDialog.start(activity);
        FbLogic.getInstance().click(activity, this);
    }

    @Override
    public void success(String data) {
        LoadingDialog.stop();
        dismiss();
        // The user name comes from the session, which after a guest login holds the name the
        // server returned.
        callbackSuccess(session.getUserName(), session.getCurrentUserId(), session.getToken());
    }

    @Override
    public void failed(int code, String message) {
        LoadingDialog.stop();
        // The loading dialog from either path is stopped on failure too, then the message is shown
        // and passed to the callback.
        CHToast.show(activity, message);
        callbackFailed(message);
    }
}
