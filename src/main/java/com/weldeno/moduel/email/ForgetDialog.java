/*
 * First step of password recovery. The user types an account email and the code shown by a local
 * CHAuthCodeView. After both pass local checks, sendCodeByError asks the server to send a code and
 * returns the raw reply. The reply is parsed here. A success carrying an email closes this dialog
 * and opens ForgetPwdDialog with the typed account and the returned address. An error shows the
 * server message and, if a support address is included, a dialog offering to copy it. The
 * forget-id link opens ForgetIdDialog, and back returns to the parent dialog.
 */
package com.weldeno.moduel.email;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.HttpConsts;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHAuthCodeView;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.VerifyFormatUtil;
import com.weldeno.utils.ViewUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetDialog extends BaseDialog implements View.OnClickListener {

    private View back;
    private View forgetId;
    private View btn;
    private CHEditText editEmail;
    private CHEditText editCode;
    private CHAuthCodeView codeView;
    /**
     * Reshown when going back and handed on to ForgetIdDialog and ForgetPwdDialog, so those
     * dialogs can return to it.
     */
    private IDialogAction parentDialog;

    public ForgetDialog(IDialogAction parentDialog) {
        super(parentDialog.getActivity(), "ch_dialog_forget");
        this.parentDialog = parentDialog;
    }


    @Override
    protected void initDialog() {
        back = getView("ch_dialog_forget_back");
        forgetId = getView("ch_dialog_forget_tv_forget_id");
        btn = getView("ch_dialog_forget_submit");

        editEmail = (CHEditText) getView("ch_dialog_forget_edit_email");
        editCode = (CHEditText) getView("ch_dialog_forget_edit_code");
        codeView = (CHAuthCodeView) getView("ch_dialog_forget_auth_view");

        back.setOnClickListener(this);
        forgetId.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            handleBackAction();
            return;
        }
        if (v == btn) {
            submit();
            return;
        }

        if (v == forgetId) {
            ForgetIdDialog.showDialog(this, parentDialog);
        }
    }

    @Override
    protected void handleBackAction() {
        // Runs the base back handling first, then shows the parent again.
        super.handleBackAction();
        parentDialog.show();
    }

    private void submit() {
        final String account = editEmail.getContentText();
        String code = editCode.getContentText();
        if (!VerifyFormatUtil.verifyEmail(account)) {
            CHToast.show(activity, getString("ch_register_verify_email_format"));
            return;
        }
        // Compares the typed code exactly against the view's current code. performClick is invoked
        // on a mismatch and again before the request, so the view is clicked on every attempt that
        // passes the email check.
        if (!codeView.getAuthCode().equals(code)) {
            CHToast.show(activity, getString("ch_forget_verify_auth_code_format"));
            codeView.performClick();
            return;
        }
        codeView.performClick();
        LoadingDialog.start(activity);
        EmailRequestApi.sendCodeByError(account, new IRequestListener<String>() {
            @Override
            public void success(String t) {
                LoadingDialog.stop();
                // An empty body, an unparsable body, or a success reply without an email in its
                // data all fall through to the generic error at the end.
                if (!TextUtils.isEmpty(t)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(t);
                    } catch (JSONException e) {
                    }

                    if (json != null) {
                        int code = JsonUtil.getStatusCode(json);
                        String msg = JsonUtil.getServerMsg(json);

                        // On a non-success status, the server message is shown, plus the support
                        // dialog when data contains kf_email. The early return skips the generic
                        // error.
                        if (code != HttpConsts.CODE_SUCCESS) {
                            CHToast.show(activity, msg);
                            Map<String, String> map = JsonUtil.getMapFromJson(JsonUtil.getJsonData(json));
                            if (map != null) {
                                String service = map.get("kf_email");
                                if (!TextUtils.isEmpty(service)) {
                                    showServiceDialog(service);
                                }
                            }
                            return;
                        }


                        Map<String, String> map = JsonUtil.getMapFromJson(JsonUtil.getJsonData(json));
                        if (map != null) {
                            String email = map.get("email");

                            if (!TextUtils.isEmpty(email)) {
                                dismiss();
                                new ForgetPwdDialog(parentDialog, account, email).show();
                                return;
                            }
                        }
                    }
                }

                // Calls this listener's own failed, which stops the loading indicator again and
                // shows the fallback message.
                failed(0, "Unknown response error(1005)");
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                CHToast.show(activity, msg);
            }
        });
    }


    private void showServiceDialog(final String email) {
        final CHAlertDialog alertDialog = new CHAlertDialog(activity);
        // The dialog is shown before its title, content and buttons are set. Cancel gets no
        // listener, and OK copies the address to the clipboard and then closes.
        alertDialog.show();
        alertDialog.setTitle(ViewUtil.getString(activity, "ch_login_del_dialog_title"));
        alertDialog.setContent("Please contact customer service at " + email);
        alertDialog.setCancelButton(ViewUtil.getString(activity, "ch_login_del_dialog_cancel"), null);
        alertDialog.setOkButton(ViewUtil.getString(activity, "ch_login_del_dialog_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Email", email));
                CHToast.show(v.getContext(), "The email has been copied to the paste board");
                alertDialog.dismiss();
            }
        });
    }
}
