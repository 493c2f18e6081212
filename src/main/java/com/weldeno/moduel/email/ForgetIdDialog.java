/*
 * Lists the accounts the server links to this device and offers a customer-service address. The
 * static showDialog is the entry point. It runs findAccount, then on success dismisses the calling
 * dialog, hides the parent and opens this dialog with the result. Picking an account passes its
 * name to the parent when that parent is a LoginDialog, then returns to the parent. Every back
 * path dismisses this dialog and shows the parent again.
 */
package com.weldeno.moduel.email;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ViewUtil;

import java.util.List;

public class ForgetIdDialog extends BaseDialog implements View.OnClickListener {
    private View back;
    private TextView tv;
    private ListView listView;

    private UserListAdapter myBaseAdapter;
    private IDialogAction parentDialog;
    private ForgetEntry entry;
    private TextView tvService;
    private View noData;

    public ForgetIdDialog(IDialogAction parentDialog, ForgetEntry entry) {
        super(parentDialog.getActivity(), "ch_dialog_forget_id");
        this.parentDialog = parentDialog;
        this.entry = entry;
    }

    @Override
    protected void initDialog() {
        tvService = (TextView) getView("ch_dialog_forget_tv_custom");
        noData = getView("ch_dialog_forget_img_no_data");

        back = getView("ch_dialog_forget_back");
        listView = (ListView) getView("ch_dialog_forget_lv");
        tv = (TextView) getView("ch_dialog_forget_tv");

        back.setOnClickListener(this);

        // parseJsonArr returns null for an empty list, so both a missing entry and a device with
        // no history take the no-data branch.
        if (entry != null && entry.accounts != null) {
            setData(entry.accounts);
        } else {
            tv.setText("Không có lịch sử tài khoản");
            noData.setVisibility(View.VISIBLE);
        }

        // The service row appears only when an address was returned; tapping it copies that
        // address to the clipboard.
        if (entry != null && !TextUtils.isEmpty(entry.service)) {
            tvService.setVisibility(View.VISIBLE);
            tvService.setText("Dịch vụ khách hàng: "+ entry.service);
            tvService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Email", entry.service));
                    CHToast.show(v.getContext(),"Các email đã được sao chép vào bảng");
                }
            });

        }
    }

    private void setData(List<LoginHistory> result) {
        tv.setText("Lịch sử tài khoản của bạn");
        myBaseAdapter = new UserListAdapter(activity, result,  new UserListAdapter.SelectListener() {
            @Override
            public void selected(String name) {
                selectAccount(name);
            }
        });
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(myBaseAdapter);
        // More than two rows fixes the list at 150dp; for example, three accounts get a 150dp
        // list, while one or two keep the layout's height.
        if (result.size() > 2) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = ViewUtil.dp2px(activity, 150);
            listView.setLayoutParams(params);
        }
    }

    /**
     * Only back is given this listener in initDialog, so every click here is treated as back.
     */
    @Override
    public void onClick(View v) {
        handleBackAction();
    }

    @Override
    protected void handleBackAction() {
        dismiss();
        parentDialog.show();
    }


    /**
     * Parents that are not a LoginDialog receive no name; the dialog still closes and the parent
     * is shown.
     */
    private void selectAccount(String name) {
        if (parentDialog instanceof LoginDialog) {
            ((LoginDialog) parentDialog).setFindAccount(name);
        }
        handleBackAction();
    }


    /**
     * The parent is only hidden, not dismissed, so handleBackAction can show it again. On failure
     * both dialogs stay as they were, and only the message is shown.
     */
    public static void showDialog(final IDialogAction currentDialog, final IDialogAction parentDialog) {
        final Activity activity = parentDialog.getActivity();
        LoadingDialog.start(activity);
        EmailRequestApi.findAccount(new IRequestListener<ForgetEntry>() {
            @Override
            public void success(ForgetEntry result) {
                LoadingDialog.stop();
                currentDialog.dismiss();
                parentDialog.hide();
                new ForgetIdDialog(parentDialog, result).show();
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                CHToast.show(activity, msg);
            }
        });
    }
}
