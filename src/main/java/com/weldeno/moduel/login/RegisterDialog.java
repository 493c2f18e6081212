/*
 * Sign-up dialog opened from a parent login dialog, which it replaces on screen. It checks the
 * agreement box, the email and the password, then sends an MD5 of the password through
 * LoginRequestApi.loginRegister. On success it closes both itself and the parent and reports the
 * session's user id and token through the inherited callback. On failure it shows and reports the
 * server message, and going back re-shows the parent.
 */
package com.weldeno.moduel.login;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.appsflyer.AppsflyerMgr;
import com.weldeno.moduel.web.WebActivity;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.VerifyFormatUtil;
import com.rallero.api.LoginCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterDialog extends BaseLoginDialog implements View.OnClickListener {

    private CHEditText editUser;
    private CHEditText editPwd;
    private TextView tvAgreeDes;
    private CheckBox ck;
    private TextView tvAgreeClick;
    private Button btn;
    private View back;

    private IDialogAction parentDialog;
    public RegisterDialog(IDialogAction dialog, LoginCallBack callback) {
        super(dialog.getActivity(), callback, "ch_dialog_new_register");
        this.parentDialog = dialog;
    }

    @Override
    public void show() {
        super.show();
        // The parent is hidden rather than dismissed, so handleBackAction can show it again.
        parentDialog.hide();
    }

    @Override
    public void onClick(View v) {
        if(v == back){
            handleBackAction();
        }else if(v == btn){
            register();
        }else if(v == tvAgreeClick){
            WebActivity.openByBrowser(getActivity(), "http://passport.example/account/serviceclause");
        }else if(v == tvAgreeDes){
            // Tapping the description text toggles the box, so the whole sentence acts as the
            // checkbox.
            ck.setChecked(!ck.isChecked());
        }
    }

    @Override
    protected void initDialog() {
        back = getView("ch_dialog_login_back");
        editUser = (CHEditText) getView("ch_dialog_login_edit_user");
        editPwd = (CHEditText) getView("ch_dialog_login_edit_pwd");
        tvAgreeDes = (TextView) getView("ch_dialog_login_cbx_des");
        ck = (CheckBox)getView("ch_dialog_login_cbx");
        tvAgreeClick = (TextView) getView("ch_dialog_login_cbx_item");
        btn = (Button) getView("ch_dialog_login_phone");


        back.setOnClickListener(this);
        tvAgreeDes.setOnClickListener(this);
        tvAgreeClick.setOnClickListener(this);
        btn.setOnClickListener(this);

        // An email keyboard because the user name must pass verifyEmail.
        editUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    private void register() {
        String userName = editUser.getContentText();
        String pwdText = editPwd.getContentText();
        // Checks run in order and stop at the first failure, each with its own toast: agreement,
        // email format, the VerifyFormatUtil password rule, then the pattern below.
        if( !ck.isChecked()){
            CHToast.show(activity, getString("ch_register_verify_agree"));
        }else if (!VerifyFormatUtil.verifyEmail(userName)) {
            CHToast.show(activity, getString("ch_register_verify_email_format"));
        }else if (!VerifyFormatUtil.verifyPassWord(pwdText)) {
            CHToast.show(activity, getString("ch_register_verify_pwd_length"));
        } else {
            // The whole password must be 5 to 20 ASCII letters or digits: abc12 passes, abc_12
            // fails on the underscore and a 21-character password fails on length.
            Pattern pattern = Pattern.compile("[a-zA-Z0-9]{5,20}");
            Matcher m = pattern.matcher(pwdText);
            boolean b = m.matches();
            if (!b) {
                CHToast.show(activity, getString("ch_register_verify_pwd_format"));
                return;
            }
            DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
            // Only the MD5 hash leaves the dialog, and RequestListener stores that hash as the
            // local password.
            doNormalRegister(userName, CryptionUtil.encodeMd5(pwdText));
        }
    }


    private void doNormalRegister(final String userName, String pwdMd5) {
        LoadingDialog.start(activity);
        LoginRequestApi.loginRegister(userName, pwdMd5, new IRequestListener<String>() {
            @Override
            public void failed(int code, String message) {
                LoadingDialog.stop();
                CHToast.show(activity, message);
                callbackFailed(message);
            }

            @Override
            public void success(String data) {
                LoadingDialog.stop();
                dismiss();
                parentDialog.dismiss();
                // User id and token are read from the session, which RequestListener has already
                // filled before calling success.
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());

                // Kind 0 marks a signup made here; third-party first logins report kind 1.
                AppsflyerMgr.register(getContext(), 0);
            }
        });
    }

    @Override
    protected void handleBackAction() {
        dismiss();
        parentDialog.show();
    }
}
