/*
 * Shows a loading splash as a non-cancelable AlertDialog whose window content is replaced by a
 * full-screen layout looked up by name, and dismisses it on request. showSplash creates the
 * dialog, so calling dismissSplash before it does nothing.
 */
package com.weldeno.moduel.init;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weldeno.utils.ViewUtil;

public class SplashView {

	private Activity activity;
	private AlertDialog dialog;

	public SplashView(Activity activity) {
		this.activity = activity;
	}

	public void dismissSplash() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * The AlertDialog.Builder constructor that takes a theme needs API 11, hence the annotation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showSplash() {
		dialog = new AlertDialog.Builder(activity, getResId("style", "ch_base_style")).create();
		dialog.setCancelable(false);
		dialog.show();
		View view ;
		LayoutInflater inflater = LayoutInflater.from(activity);
		view = inflater.inflate(getResId("layout", "ch_dialog_splash_view"), null);
		addView(dialog, view);
	}

	/**
	 * Maps a resource type to the matching ViewUtil lookup; an unknown type returns 0.
	 */
	private int getResId(String code, String idName) {
		if (code.equals("style")) {
			return ViewUtil.getStyleRs(activity, idName);
		} else if (code.equals("id")) {
			return ViewUtil.getIdRs(activity, idName);
		} else if (code.equals("layout")) {
			return ViewUtil.getLayoutRs(activity, idName);
		} else if (code.equals("drawable")) {
			return ViewUtil.getDrawableRs(activity, idName);
		}

		return 0;
	}

	/**
	 * The content view is set after dialog.show(), so it replaces the layout AlertDialog installs
	 * when first shown. FLAG_FULLSCREEN is cleared and then added back along with FLAG_DIM_BEHIND
	 * at 30% dim, and the window is stretched to fill its parent.
	 */
	private void addView(AlertDialog dialog, View view) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params;
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		params = window.getAttributes();
		params.dimAmount = 0.3f;
		window.setAttributes(params);
		window.setContentView(view);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
	}
}
