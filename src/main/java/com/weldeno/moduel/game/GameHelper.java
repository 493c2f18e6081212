/*
 * Wraps the game's enter and level-up requests for the caller's callbacks. enterGame may show a
 * loading dialog and, on failure, opens a retry dialog. Its OK button calls enterGame again with
 * the loading dialog on, and its cancel button ends in callback.exit(), so the loop repeats until
 * a request succeeds or the user cancels.
 */
package com.weldeno.moduel.game;

import android.app.Activity;
import android.view.View;

import com.weldeno.http.IRequestListener;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ViewUtil;
import com.rallero.api.EnterGameCallBack;
import com.rallero.api.GameCallBack;
import com.rallero.api.RalleRo;

public class GameHelper {

	/**
	 * flag only controls whether the loading dialog is started and stopped; retries always pass
	 * true.
	 */
	public static void enterGame(final Activity activity, final EnterGameCallBack callback, final boolean flag) {
		if(flag) {
			LoadingDialog.start(activity);
		}
		GameRequestApi.enterGame(new IRequestListener<String>() {

			@Override
			public void success(String res) {
				if(flag) {
					LoadingDialog.stop();
				}
				if(callback != null) {
					callback.success();
				}
			}

			@Override
			public void failed(int errorCode, String msg) {
				if(flag) {
					LoadingDialog.stop();
				}
				retry(activity, callback, errorCode, msg);
			}
		});
	}
	
	private static void retry(final Activity activity, final EnterGameCallBack callback, final int errorCode, final String msg) {
		// The empty override makes the back key do nothing, so the user must choose retry or
		// cancel.
		final CHAlertDialog dialog = new CHAlertDialog(activity) {
			
			@Override
			public void handleBackAction() {
			}
		};
		
		dialog.show();
		
		dialog.setTitle(ViewUtil.getString(activity, "ch_enter_game_retry_dialog_title"));
		// The server's message is appended after the fixed content text.
		dialog.setContent(ViewUtil.getString(activity, "ch_enter_game_retry_dialog_content") + msg);
		dialog.setOkButton(ViewUtil.getString(activity, "ch_gp_verify_dialog_ok"), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				enterGame(activity, callback, true);
			}
		});
		dialog.setCancelButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed and exit is reported only once RalleRo runs this Runnable.
				RalleRo.handleBackAction(activity, new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
						
						if(callback != null) {
							callback.exit();
						}
					}
				});
			}
		});
	}
	
	public static void levelUp(final GameCallBack callback) {
		GameRequestApi.levelUp(new IRequestListener<String>() {

			@Override
			public void success(String res) {
				if (callback != null) {
					callback.success();
				}
			}

			@Override
			public void failed(int errorCode, String msg) {
				if (callback != null) {
					// Only the message is passed on; the error code is dropped.
					callback.failed(msg);
				}
			}
		});
	}
}
