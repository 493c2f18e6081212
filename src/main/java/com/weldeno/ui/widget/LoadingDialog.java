/*
 * Keeps at most one loading dialog open through a static reference. start creates and shows a
 * dialog only when none is held. stop or dismiss clears the reference so the next start can show a
 * new one. Failures in showing or dismissing are logged instead of thrown.
 */
package com.weldeno.ui.widget;

import android.app.Activity;

import com.weldeno.base.BaseDialog;
import com.weldeno.utils.LogUtil;

/**
 * LoadingDialog
 */

public class LoadingDialog extends BaseDialog {
    private static LoadingDialog loadingDialog;

    public LoadingDialog(Activity activity) {
        super(activity, true, "ch_dialog_loading");
    }
    public LoadingDialog(Activity activity,boolean cancel) {
        this(activity);
        setCancel(cancel);
    }

    @Override
    protected void handleBackAction() {
        // The back key closes the dialog only when cancelabel() reports it as cancelable.
        if (cancelabel()){
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing here also covers dismissals that don't go through stop, such as the back key.
        loadingDialog=null;
    }

    public static void start(Activity activity){
        if (loadingDialog==null) {
            try {
                loadingDialog=new LoadingDialog(activity);
                loadingDialog.show();
            } catch (Exception e) {
                LogUtil.errorLog("LoadingDialog- show:"+e.getMessage());
            }
        }else{
            LogUtil.errorLog("LoadingDialog- show already:"+loadingDialog);
        }
    }

    public static void start(Activity activity,boolean cancel){
        if (loadingDialog==null) {
            try {
                loadingDialog=new LoadingDialog(activity,cancel);
                loadingDialog.show();
            } catch (Exception e) {
                LogUtil.errorLog("LoadingDialog- show:"+e.getMessage());
            }
        }else{
            LogUtil.errorLog("LoadingDialog- show already");
        }
    }



    public static void stop(){
        if (loadingDialog!=null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                LogUtil.errorLog("LoadingDialog- dismiss:"+e.getMessage());
            }
            // Cleared again even if dismiss threw, so a failed dismiss never blocks the next
            // start.
            loadingDialog=null;
        }else{
            LogUtil.errorLog("LoadingDialog- dismiss already");
        }
    }
}
