/*
 * Alert dialog on layout ch_dialog_alert. initDialog finds the title, the content and two buttons
 * by id name, and the setters fill them in. Both button setters go through setButton, which keeps
 * the current label when text is null.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;

/**
 * 提示框: title, content and buttons are set after show(). The cancel button stays hidden until
 * it is set; a null listener just closes the dialog.
 */
public class CHAlertDialog extends BaseDialog {

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnOk;
    private Button btnCancel;

    public CHAlertDialog(Activity activity) {
        super(activity, "ch_dialog_alert");
    }

    /**
     * The setters use these fields, so they fail until this has run.
     */
    @Override
    protected void initDialog() {
        tvTitle = (TextView) getView("ch_dialog_alert_title");
        tvContent = (TextView) getView("ch_dialog_alert_content");
        btnOk = (Button) getView("ch_dialog_alert_ok");
        btnCancel = (Button) getView("ch_dialog_alert_cancel");
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setOkButton(String text, View.OnClickListener listener) {
        setButton(btnOk, text, listener);
    }

    public void setCancelButton(View.OnClickListener listener) {
        setCancelButton(null, listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        // Made visible only here, so a dialog shows a cancel button only when one is set.
        btnCancel.setVisibility(View.VISIBLE);
        setButton(btnCancel, text, listener);
    }

    private void setButton(Button button, String text, View.OnClickListener listener) {
        if (text != null) {
            button.setText(text);
        }
        // A null listener still gets a handler, so such a button closes the dialog instead of
        // doing nothing.
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
