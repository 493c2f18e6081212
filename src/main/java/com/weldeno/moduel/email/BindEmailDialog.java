/*
 * Dialog that binds an email address to the logged-in account in two steps. First, send requests a
 * verification code for the typed address. Then link submits the address with the code and closes
 * the dialog on success. A successful send starts a 60-second countdown that hides the send button
 * behind a progress ring. post and updateProgress drive the countdown by rescheduling themselves
 * every second on progressBar. The static checkBindEmail decides whether to open the dialog, using
 * a per-user login counter kept through UserDBHelper.
 */
package com.weldeno.moduel.email;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.RoundProgressBar;
import com.weldeno.utils.VerifyFormatUtil;

import org.json.JSONObject;

public class BindEmailDialog extends BaseDialog implements View.OnClickListener {
    private View back;
    private CHEditText editEmail;
    private CHEditText editVerifyCode;
    private View btnLink;
    private View btnSend;
    private View progressLayout;
    private TextView tvProgress;
    private RoundProgressBar progressBar;

    /**
     * ALERT_COUNT is the stored login count from which checkBindEmail starts showing the dialog.
     * COUNT_DOWN is the cooldown length in seconds. count holds the seconds left and is shared by
     * showProgress, updateProgress and post.
     */
    private static final int ALERT_COUNT = 2;
    private static final int COUNT_DOWN = 60;
    private int count;

    public BindEmailDialog(Activity activity) {
        super(activity, "ch_dialog_new_bind_email");
    }

    @Override
    protected void initDialog() {
        back = getView("ch_dialog_bind_email_back");
        editEmail = (CHEditText) getView("ch_dialog_bind_email_edit_email");
        editVerifyCode = (CHEditText) getView("ch_dialog_bind_email_edit_code");
        btnLink = getView("ch_dialog_bind_email_link");
        btnSend = getView("ch_dialog_bind_email_btn_send");

        progressLayout = getView("ch_dialog_bind_email_progress_layout");
        tvProgress = (TextView) getView("ch_dialog_bind_email_tv_progress");
        progressBar = (RoundProgressBar) getView("ch_dialog_bind_email_pgb");

        btnLink.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        back.setOnClickListener(this);

        // Prefills the address only when the session's user name already passes the email format
        // check.
        String userName = SdkSession.getInstance().getUserName();
        if (VerifyFormatUtil.verifyEmail(userName)) {
            editEmail.setContentText(userName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnLink) {
            link();
            return;
        }

        if (v == btnSend) {
            send();
            return;
        }

        if (v == back) {
            handleBackAction();
        }
    }

    private void send() {
        String email = editEmail.getContentText();
        if (!VerifyFormatUtil.verifyEmail(email)) {
            CHToast.show(activity, getString("ch_register_verify_email_format"));
            return;
        }

        LoadingDialog.start(activity);

        // The loading indicator is stopped in both callbacks; the countdown starts only after the
        // server confirms the send.
        EmailRequestApi.sendEmail(email, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject t) {
                LoadingDialog.stop();
                CHToast.show(activity, getString("ch_bind_email_send_code_success"));
                showProgress(true);
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                CHToast.show(activity, msg);
            }
        });
    }

    /**
     * Passing true resets count to 60 and starts the one-second loop; passing false restores the
     * send button and hides the ring.
     */
    private void showProgress(boolean isShow) {
        if (isShow) {
            count = COUNT_DOWN;
            tvProgress.setText(count + "s");

            btnSend.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            post();
        } else {
            progressBar.setProgress(0);
            btnSend.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void updateProgress() {
        count--;
        // Fraction of the cooldown elapsed, as a percentage. After the first tick count is 59,
        // giving (60-59)/60*100 = 1.67, which is cast to 1. At count 0 it reaches 100.
        float progress = ((COUNT_DOWN - count) / (COUNT_DOWN * 1.0f)) * 100;
        progressBar.setProgress((int) progress);
        tvProgress.setText(count + "s");
    }

    private void post() {
        // Ends the loop once count reaches 0 and brings the send button back. The first call after
        // showProgress(true) sees 60, so it always schedules a tick.
        if (count < 1) {
            showProgress(false);
            return;
        }

        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the dialog is no longer showing, the loop stops and no further ticks are
                // scheduled.
                if (!isShowing()) {
                    return;
                }
                updateProgress();
                post();
            }
        }, 1000);
    }

    private void link() {
        String email = editEmail.getContentText();
        String verify = editVerifyCode.getContentText();

        // Both checks are local. The code is only required to be non-empty; its correctness is
        // left to the server.
        if (!VerifyFormatUtil.verifyEmail(email)) {
            CHToast.show(activity, getString("ch_register_verify_email_format"));
            return;
        }

        if (TextUtils.isEmpty(verify)) {
            CHToast.show(activity, getString("ch_forget_verify_auth_code_null"));
            return;
        }


        LoadingDialog.start(activity);
        EmailRequestApi.boundEmail(email, verify, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject t) {
                LoadingDialog.stop();
                dismiss();
                CHToast.show(activity, getString("ch_bind_email_bind_success"));
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                CHToast.show(activity, msg);
            }
        });
    }

    @Override
    protected void handleBackAction() {
        dismiss();
    }

    /**
     * Nothing happens when isBoundPhone is true or when no stored user matches the session's user
     * name. The counter is stored incremented only while it is at most 2. Stored 0 becomes 1 and 1
     * becomes 2, and both return without showing. Stored 2 becomes 3 and the dialog shows. From 3
     * onward the value is no longer written, and the dialog shows on every call.
     */
    public static void checkBindEmail(Activity activity) {
        if (!SdkSession.getInstance().isBoundPhone()) {
            LoginUserInfo userInfo = UserDBHelper.getUser(activity, SdkSession.getInstance().getUserName());
            if (userInfo == null) {
                return;
            }
            int loginCount = userInfo.loginCount;
            if (loginCount <= ALERT_COUNT) {
                userInfo.loginCount = loginCount + 1;
                UserDBHelper.updateUser(activity, userInfo);
            }
            if (loginCount < ALERT_COUNT) {
                return;
            }
            new BindEmailDialog(activity).show();
        }
    }
}
