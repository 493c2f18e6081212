package com.weldeno.moduel.init;

import android.app.Activity;

import com.weldeno.local.SdkSession;
import com.weldeno.ui.widget.LoadingDialog;

/**
 * 切换账号管理
 *
 */
public class SwitchAccountMgr extends LocalDataLoader {
	private Runnable callBack;

	/**
	 * 切换账号
	 *
	 * @param activity
	 * @param runnable
	 */
	public static void doSwitch(Activity activity, Runnable runnable) {

		SdkSession.init(activity);
		SwitchAccountMgr mgr = new SwitchAccountMgr(activity);
		mgr.setCallBack(runnable);
		mgr.execute();
	}

	private SwitchAccountMgr(Activity activity) {
		super(activity);
	}

	public void onPreExecute() {
		LoadingDialog.start(getActivity());
	}

	public Object doInBackground() {
		getUserList();
		getLongitudeAndLatiude();
		loadDataFromResource();
		saveMac();
		getDeviceNo();
		return null;
	}

	/**
	 * When the activity is finishing, the loading dialog is stopped and the callback is not run.
	 */
	public void onPostExecute(Object obj) {
		if (getActivity() != null && getActivity().isFinishing()) {
			LoadingDialog.stop();
			return;
		}
		LoadingDialog.stop();
		if (callBack != null) {
			callBack.run();
		}
	}

	public void setCallBack(Runnable callBack) {
		this.callBack = callBack;
	}
}
