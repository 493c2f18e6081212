/*
 * Runs a password reset by emailed verification code inside a dialog opened from a parent dialog,
 * which is shown again after back or after a successful reset. A 60-second countdown hides the
 * resend button. It starts when the views are bound and again after each successful resend.
 * showProgress, updateProgress and post share the count field and chain one-second callbacks until
 * it reaches zero. submit() checks the code and password locally before calling
 * EmailRequestApi.modifyPwd.
 */
package com.weldeno.moduel.email;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.RoundProgressBar;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPwdDialog extends BaseDialog implements View.OnClickListener {

	private static final int COUNT_DOWN = 60;
	
	private IDialogAction parentDialog;
	
	private String account;
	private String bindEmail;
	private TextView tvDes;
	
	private View back;
	private View btnSend;
	private View btnSubmit;
	private CHEditText editPwd;
	private CHEditText editCode;
	
	private View progressLayout;
	private TextView tvProgress;
	private RoundProgressBar progressBar;
	
	private int count;
	
	public ForgetPwdDialog(IDialogAction parentDialog, String account, String bindEmail) {
		super(parentDialog.getActivity(), "ch_dialog_forget_pwd");
		this.parentDialog = parentDialog;
		this.account = account;
		this.bindEmail = bindEmail;
	}

	protected void initDialog() {
		tvDes = (TextView) getView("ch_dialog_forget_des");
		back = getView("ch_dialog_forget_back");
		btnSend = getView("ch_dialog_forget_btn_send");
		btnSubmit = getView("ch_dialog_forget_btn");
		editPwd = (CHEditText) getView("ch_dialog_forget_edit_pwd");
		editCode = (CHEditText) getView("ch_dialog_forget_edit_code");
		
		progressLayout = getView("ch_dialog_forget_pwd_progress_layout");
		tvProgress = (TextView) getView("ch_dialog_forget_tv_progress");
		progressBar = (RoundProgressBar) getView("ch_dialog_forget_pgb");
		
		back.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		
		// Shows a fixed message followed by the bound email address.
		tvDes.setText("M\u00e3 x\u00e1c minh \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi t\u1edbi " + bindEmail);
		
		showProgress(true);
	}

	@Override
	public void onClick(View v) {
		if(v == back) {
			handleBackAction();
		} else if(v == btnSubmit) {
			submit();
		} else if(v == btnSend) {
			send();
		}
	}
	
	private void submit() {
		String code = editCode.getContentText();
		String pwd = editPwd.getContentText();
		
		if(TextUtils.isEmpty(code)) {
			CHToast.show(activity, getString("ch_forget_verify_auth_code_null"));
			return;
		}
		
		// Both checks must pass: verifyPassWord, then the pattern below, which allows only 5 to 20
		// letters and digits, so "abc_123" is refused.
		if(!VerifyFormatUtil.verifyPassWord(pwd)) {
			CHToast.show(activity, getString("ch_register_verify_pwd_length"));
			return;
		}
		
		String reg = "[a-zA-Z0-9]{5,20}";
		Pattern pwdPattern = Pattern.compile(reg);
		if(!pwdPattern.matcher(pwd).matches()) {
			CHToast.show(activity, getString("ch_register_verify_pwd_format"));
			return;
		}
		
		// The loading dialog is stopped in both callbacks; on failure the server's message is
		// shown and this dialog stays open for another try.
		LoadingDialog.start(activity);
		EmailRequestApi.modifyPwd(account, code, pwd, new IRequestListener<JSONObject>() {

			@Override
			public void success(JSONObject res) {
				LoadingDialog.stop();
				dismiss();
				parentDialog.show();
				CHToast.show(activity, getString("ch_forget_modify_pwd_success"));
			}

			@Override
			public void failed(int errorCode, String msg) {
				LoadingDialog.stop();
				CHToast.show(activity, msg);
			}
		});
	}
	
	private void send() {
		LoadingDialog.start(activity);
		EmailRequestApi.sendCode(account, new IRequestListener<Map<String, String>>() {

			@Override
			public void success(Map<String, String> res) {
				LoadingDialog.stop();
				showProgress(true);
			}

			@Override
			public void failed(int errorCode, String msg) {
				LoadingDialog.stop();
				CHToast.show(activity, msg);
			}
		});
	}
	
	@Override
	protected void handleBackAction() {
		dismiss();
		parentDialog.show();
	}

	/**
	 * true starts a fresh countdown from COUNT_DOWN; false ends it by restoring the resend button
	 * and hiding the progress area.
	 */
	private void showProgress(boolean start) {
		if(start) {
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
		count --;
		
		// Share of the countdown already elapsed: after the first tick count is 59, giving 1/60
		// and a bar value of 1 after truncation; at count 30 the bar is 50.
		float per = (COUNT_DOWN - count)/(float)COUNT_DOWN;
		
		float progress = per * 100;
		
		progressBar.setProgress((int)progress);
		tvProgress.setText(count + "s");
	}
	
	private void post() {
		// Once count reaches 0 the countdown ends here and no further callback is posted.
		if(count < 1) {
			showProgress(false);
			return;
		}
		
		progressBar.postDelayed(new Runnable() {

			@Override
			public void run() {
				// If the dialog has been closed, the chain stops without touching the views or
				// posting again.
				if(!isShowing()) {
					return;
				}
                updateProgress();
				post();
			}
		}, 1000);
	}
}
