/*
 * Runs SDK start-up as an async task. init resets SdkSession, builds a loader with the splash flag
 * and callback, and executes it. onPreExecute can show the splash, and doInBackground runs the
 * local loading steps and then the init request. onPostExecute dismisses the splash, reports
 * whether an update is offered, and then shows a non-cancelable update dialog if one is. The UI
 * steps read the updateEntry fetched in the background.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.update.UpdateEntry;
import com.weldeno.moduel.web.WebActivity;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.utils.ManualTimer;
import com.weldeno.utils.ViewUtil;
import com.rallero.api.InitCallBack;

/**
 * 初始化模块管理
 *
 */
public class InitMgr  extends LocalDataLoader {
    private UpdateEntry updateEntry;
    private boolean isShowSplash;
    private SplashView splashView;
    private InitCallBack initListener;

    /**
     * sdk初始化
     *
     * @param activity
     * @param orientation
     * @param isShowSplash
     * @param listener
     */
    public static void init(Activity activity, int orientation, boolean isShowSplash,
                            InitCallBack listener) {
        // The session is cleared before it is initialised again, so values from an earlier init
        // are not kept.
        SdkSession.clear();
        SdkSession.init(activity, orientation);
        InitMgr mgr = new InitMgr(activity);
        mgr.setShowSplash(isShowSplash);
        mgr.setCallback(listener);
        mgr.execute();
    }

    public void setShowSplash(boolean isShowSplash) {
        this.isShowSplash = isShowSplash;
    }

    public void setCallback(InitCallBack listener) {
        this.initListener = listener;
    }

    private InitMgr(Activity activity) {
        super(activity);
    }

    @Override
    public void onPreExecute() {
        if (isShowSplash) {
            splashView = new SplashView(getActivity());
            splashView.showSplash();
        }
    }

    @Override
    public Object doInBackground() {
        ManualTimer timer = new ManualTimer(2000L);
        timer.start();
        load();
        timer.end();
        return null;
    }

    @Override
    public void onPostExecute(Object obj) {
        // Nothing is reported while the activity is finishing, so the listener gets no
        // initFinished call in that case.
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        // Example: a failed init request leaves updateEntry null, which gives false, and an empty
        // updateUrl also gives false; only a non-empty URL leads to the dialog.
        boolean need_update = updateEntry != null
                && !TextUtils.isEmpty(updateEntry.updateUrl);
        if (splashView != null) {
            splashView.dismissSplash();
        }
        // initListener is used without a null check, so setCallback must be called before execute.
        initListener.initFinished(need_update);
        if (need_update) {
            showUpdateDialog();
        }
    }

    /**
     * The steps that fill SdkSession all run before postInitSdkParams, which sends the init
     * request as the last step.
     */
    private void load() {
        getUserList();
        getLongitudeAndLatiude();
        loadDataFromResource();
        saveMac();
        getDeviceNo();
        postInitSdkParams();
    }

    private void postInitSdkParams() {
        //上传SDK初始化参数
        updateEntry = InitRequestApi.initSdk();
    }

    private void showUpdateDialog() {
        CHAlertDialog dialog = new CHAlertDialog(getActivity()){
            // The back handling is left empty, and setCancel(false) is also set, so in this code
            // the OK button is the only path that dismisses the dialog.
            @Override
            protected void handleBackAction() {

            }

            @Override
            public void onDismissAction() {
                initListener.updateDialogClosed();
            }
        };
        dialog.setCancel(false);
        dialog.show();
        dialog.setTitle(ViewUtil.getString(getActivity(), "ch_update_dialog_title"));
        dialog.setContent(updateEntry.updateContent);
        dialog.setOkButton(ViewUtil.getString(getActivity(), "ch_update_dialog_ok"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        WebActivity.openByBrowser(getActivity(),updateEntry.updateUrl);
                    }
                });
    }


}
