/*
 * Shows the logout confirmation dialog built from the "ch_dialog_new_logout" layout. Confirm sends
 * the logout request, closes the dialog and tells the listener. Cancel only closes it. Tapping the
 * header five times within 800 ms shows the EggHelper message.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;

/**
 * 注销
 */

public class LogoutDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Gets success(null) as soon as confirm sends the logout request, without waiting for the
     * server reply; may be null.
     */
    private IRequestListener<String> listener;
    private View header;
    private Button cancel;
    private Button confirm;
    /**
     * Times of the last five header taps from SystemClock.uptimeMillis. Created lazily and set
     * back to null after the message shows, so a fresh run of five taps is needed to show it
     * again.
     */
    private long[] eggHits;


    public LogoutDialog(Activity activity,IRequestListener<String> listener){
        super(activity,"ch_dialog_new_logout");
        this.listener = listener;
        setCancel(true);
    }

    @Override
    protected void initDialog() {
        header = getView("ch_dialog_logout_header");
        cancel = (Button) getView("ch_dialog_logout_cancel");
        confirm = (Button) getView("ch_dialog_logout_ok");

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        header.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view == confirm){
          //退出登录
            LogoutRequestApi.logout(activity, null);
            dismiss();
            if (listener!=null){
                listener.success(null);
            }
        }  else if (view == cancel) {
            dismiss();
        } else if (view == header){
            handleEgg();
        }
    }

    // 800ms内连续点击5次标题时显示彩蛋信息
    private void handleEgg() {
        try {
            if (eggHits == null) {
                eggHits = new long[5];
            }
            // Shift left and put the current time in the last slot, so index 0 holds the tap from
            // four taps ago. Taps at 0, 150, 300, 450 and 600 ms give 0 >= 600-800, so the message
            // shows.
            System.arraycopy(eggHits, 1, eggHits, 0, eggHits.length-1);
            eggHits[eggHits.length-1] = SystemClock.uptimeMillis();
            if (eggHits[0] >= (SystemClock.uptimeMillis()-800)) {
                eggHits = null;
                EggHelper.showMsg(activity);
            }
        }catch (Exception e){

        }
    }

}
