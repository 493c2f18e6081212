/*
 * Shows a message as an alert dialog posted through the root layout and dismissed 10 seconds
 * later; setViews must be called first, since showMessage uses the stored layout.
 */
package org.egret.launcher.egret_android_launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.FrameLayout;

public class ToastHelper {

	static Context context = null;
	private static FrameLayout layout = null;

	public static void setViews(Context context, FrameLayout rootLayout) {
		ToastHelper.context = context;
		layout = rootLayout;
	}

	public static void showMessage(String message) {
		// A one-element array shared by both tasks, so the dismiss task can reach the dialog the
		// show task creates.
		AlertDialog[] dialog = new AlertDialog[1];
		layout.post(new DialogShowTask(dialog, message));

		layout.postDelayed(new DialogDismissTask(dialog), 10000L);
	}
}
