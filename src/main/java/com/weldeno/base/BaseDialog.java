/*
 * Defines a base for dialogs whose layout, style and views are found by resource name through
 * ViewUtil. The constructor resolves the style and layout. onCreate runs on first show: it
 * inflates the layout, applies the cancel flag, wires the back-key and dismiss hooks, then calls
 * initDialog so subclasses can bind views. Subclasses customize through the empty hooks
 * initDialog, handleBackAction and onDismissAction.
 */
package com.weldeno.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.utils.ViewUtil;

public abstract class BaseDialog extends AlertDialog implements IDialogAction {

    protected Activity activity;
    /**
     * Defaults to false and is applied only in onCreate, so setCancel must be called before the
     * dialog is first shown.
     */
    private boolean cancelable;
    private int layoutId;

    public BaseDialog(Activity activity, String layoutName) {
        this(activity, false, layoutName);
    }

    public BaseDialog(Activity activity, boolean isNoBackground, String layoutName) {
        super(activity, (isNoBackground ? ViewUtil.getStyleRs(activity, "ch_no_bg_style") : ViewUtil.getStyleRs(activity, "ch_base_style")));
        this.activity = activity;
        // Runs after activity is assigned because getResId reads that field to resolve the layout
        // name.
        this.layoutId = getResId("layout", layoutName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
        // Routes the first back press to handleBackAction, which dismisses by default.
        setOnKeyListener(new BackListener());
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissAction();
            }
        });
        // Allow the dialog to take focus and show the soft keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        initDialog();
    }


    /**
     * Called once per back press; the press is consumed whether or not an override dismisses.
     */
    protected void handleBackAction() {
        dismiss();
    }

    protected void initDialog() {
    }

    protected void onDismissAction() {

    }

    public void setCancel(boolean cancel) {
        this.cancelable = cancel;
    }

    public boolean cancelabel() {
        return cancelable;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    protected <T extends View> T getView(int id) {
        return findViewById(id);
    }

    protected <T extends View> T getView(String name) {
        return (T) findViewById(ViewUtil.getIdRs(activity, name));
    }

    /**
     * Returns 0 for any type other than style, id, layout or drawable; type must not be null
     * because equals is called on it.
     */
    protected int getResId(String type, String name) {
        int resId = 0;
        if (type.equals("style")) {
            resId = ViewUtil.getStyleRs(activity, name);
        } else if (type.equals("id")) {
            resId = ViewUtil.getIdRs(activity, name);
        } else if (type.equals("layout")) {
            resId = ViewUtil.getLayoutRs(activity, name);
        } else if (type.equals("drawable")) {
            resId = ViewUtil.getDrawableRs(activity, name);
        }
        return resId;
    }

    protected String getString(String name) {
        return ViewUtil.getString(activity, name);
    }

    class BackListener implements DialogInterface.OnKeyListener {

        public BackListener() {
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean handle_back = false;
            // Only the first key-down with no repeats counts, so holding back fires
            // handleBackAction once; other events return false and go to the dialog's default key
            // handling.
            if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                handle_back = true;
                handleBackAction();
            }
            return handle_back;
        }
    }


}
