/*
 * Full email and password login screen that also offers registration, password recovery, Facebook
 * login and guest login. It fills the fields from the session's saved accounts, keeping only
 * normal ones, and lets the user pick another account from a dropdown popup. A saved password is
 * never shown: the password field holds a placeholder, and while the field still contains it the
 * stored value is sent, whereas typed passwords are MD5-encoded first. The dialog is its own
 * request listener for every login path, so success and failure share one handler that also stops
 * the loading spinner.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.email.ForgetDialog;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.rallero.api.LoginCallBack;

import java.util.Iterator;
import java.util.List;

public class LoginDialog extends BaseLoginDialog implements View.OnClickListener, IRequestListener<String> {

    /**
     * Marker shown in the password field when a saved password exists; checkLogin swaps it back
     * for lastLoginPasswd.
     */
    private static final String SPECIAL_PWD = "###pwd###";
    private View rlAnchor;
    private CHEditText editEmail;
    private CHEditText editPwd;
    private ImageView imgOperate;
    private Button btnSignUp;
    private Button btnLogIn;
    private ImageView imgFb;
    private TextView tvForget;
    private TextView tvGuest;

    private List<LoginUserInfo> listUsers;

    private PopupWindow popupWindow;
    private UserListAdapter myBaseAdapter;
    private ListView lv_group;
    /**
     * Stored password of the account currently filled in. setData, setFindAccount, the popup
     * selection and the delete listener keep it in step with the placeholder.
     */
    private String lastLoginPasswd;

    public LoginDialog(Activity activity, LoginCallBack callback) {
        super(activity, callback,"ch_dialog_new_login");
    }

    @Override
    protected void initDialog() {
        rlAnchor = getView("ch_dialog_login_anchor");
        imgOperate = (ImageView) getView("ch_dialog_login_operate");
        tvForget = (TextView) getView("ch_dialog_login_forget");
        editEmail = (CHEditText) getView("ch_dialog_login_edit_user");
        editPwd = (CHEditText) getView("ch_dialog_login_edit_pwd");
        btnSignUp = (Button) getView("ch_dialog_login_phone");
        btnLogIn = (Button) getView("ch_dialog_login_entergame");
        imgFb = (ImageView) getView("ch_dialog_login_qq");
        tvGuest = (TextView) getView("ch_dialog_login_back");

        imgOperate.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        btnLogIn.setOnClickListener(this);
        imgFb.setOnClickListener(this);
        tvGuest.setOnClickListener(this);

        editEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // The guest entry is hidden here; setData runs last so that every view it fills is already
        // bound.
        tvGuest.setVisibility(View.GONE);
        setData();

    }

    private void setData() {
        listUsers = session.getUserList();
        if (null != listUsers && listUsers.size() != 0) {
            // Guest and third-party accounts are removed in place through the iterator, which
            // avoids a ConcurrentModificationException; the dropdown and the prefill then see only
            // the remaining accounts.
            Iterator<LoginUserInfo> iterator = listUsers.iterator();
            while (iterator.hasNext()) {
                LoginUserInfo info = iterator.next();
                if(info.type == LoginUserInfo.TYPE_GUEST || info.type == LoginUserInfo.TYPE_THIRD){
                    iterator.remove();
                }
            }
        }

        // With no usable accounts the dropdown arrow is hidden; otherwise the first entry prefills
        // the form.
        if (null == listUsers || listUsers.size() == 0) {
            imgOperate.setVisibility(View.INVISIBLE);
        } else {
            imgOperate.setVisibility(View.VISIBLE);
            String name = listUsers.get(0).userName;
            lastLoginPasswd = listUsers.get(0).passwd;
            editEmail.setContentText(name);
            if (!TextUtils.isEmpty(lastLoginPasswd)) {
                //有密码，就设置特殊字符
                editPwd.setContentText(SPECIAL_PWD);
            }
        }

        // Focus goes to the email field only when it is empty, so a prefilled form starts
        // unfocused.
        if(!TextUtils.isEmpty(editEmail.getContentText())){
            editEmail.clearFocus();
        }else{
            editEmail.requestFocus();
        }
    }


    @Override
    public void onClick(View v) {
        if (v == imgOperate) {
            showPopUp();
        } else if (v == tvForget) {
            forget();

        } else if (v == btnSignUp) {
            new RegisterDialog(this, callback).show();

        } else if (v == btnLogIn) {
            checkLogin();

        } else if (v == imgFb) {
            fbLogin();

        } else if (v == tvGuest) {
            guestLogin();
        }
    }

    private void checkLogin() {
        String userName = editEmail.getContentText();
        String passWord = editPwd.getContentText();
        if (TextUtils.isEmpty(userName)) {
            CHToast.show(activity, getString("ch_login_verify_user_null"));
            return;
        }
        if (TextUtils.isEmpty(passWord)) {
            CHToast.show(activity, getString("ch_login_verify_psw_null"));
            return;
        }


        DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
        // Example: a saved account leaves ###pwd### in the field, so the stored value is sent
        // untouched. Typing any other text, even for that same account, sends its MD5 instead.
        if(SPECIAL_PWD.equals(passWord)){
            passWord = lastLoginPasswd;
        }else{
            //加密
            passWord = CryptionUtil.encodeMd5(passWord);
        }
        this.normalLogin(userName,passWord);
    }

    private void forget() {
        // The dialog is hidden, not dismissed, and is handed to ForgetDialog, so the same instance
        // stays available.
        hide();
        ForgetDialog dialog = new ForgetDialog(this);
        dialog.show();
    }

    public void setFindAccount(String userName){
        if(TextUtils.isEmpty(userName)){
            return;
        }
        // Clears any placeholder left from the previous account before the recovered name is
        // filled in; the placeholder returns only if that name is a saved account with a password.
        editPwd.setContentText("");

        editEmail.setContentText(userName);

        if(null == listUsers || listUsers.size() <= 0){
            return;
        }
        for (LoginUserInfo user : listUsers){
            if(userName.equals(user.userName)){
                lastLoginPasswd = user.passwd;
                if (!TextUtils.isEmpty(lastLoginPasswd)) {
                    //有密码，就设置特殊字符
                    editPwd.setContentText(SPECIAL_PWD);
                }
                return;
            }
        }
    }

    /**
     * 显示历史账号弹窗
     */
    private void showPopUp() {
        imgOperate.setImageResource(getResId("drawable", "ch_dialog_show_pop"));
        View view = LayoutInflater.from(activity).inflate(getResId("layout", "ch_view_pop_login_user"), null);
        lv_group = (ListView) view.findViewById(getResId("id", "ch_pop_list"));
        // Deleting the account shown in the fields clears them. Any delete closes the popup, and
        // the form refills from the first remaining entry unless the adapter reports the list
        // empty.
        myBaseAdapter = new UserListAdapter(activity, listUsers, new UserListAdapter.DeleteListener() {
            @Override
            public void delete(String userName,boolean isEmpty) {
                String currEmail = editEmail.getContentText();
                if(!TextUtils.isEmpty(currEmail) && currEmail.equals(userName)){
                    editEmail.setContentText("");
                    editPwd.setContentText("");
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                if(isEmpty){
                    imgOperate.setVisibility(View.INVISIBLE);
                }else if (null != listUsers && listUsers.size() > 0){
                    String usename = listUsers.get(0).userName;
                    lastLoginPasswd = listUsers.get(0).passwd;
                    editEmail.setContentText(usename);
                    editPwd.setContentText("");
                    if (!TextUtils.isEmpty(lastLoginPasswd)) {
                        //有密码，就设置特殊字符
                        editPwd.setContentText(SPECIAL_PWD);
                    }
                }
            }
        });

        String currentUserName = editEmail.getContentText();
        myBaseAdapter.setSelected(currentUserName);
        lv_group.setAdapter(myBaseAdapter);
        // The popup is rebuilt on every open, as wide as the anchor row and dropped below it, and
        // it is made focusable with a transparent background drawable.
        popupWindow = new PopupWindow(view, rlAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        imgOperate.setImageResource(getResId("drawable", "ch_dialog_show_pop"));
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate.setImageResource(getResId("drawable", "ch_dialog_show_pop"));
            }
        });
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listUsers directly, which relies on the adapter listing the
                // accounts in that same order.
                String usename = listUsers.get(position).userName;
                editEmail.setContentText(usename);
                editPwd.setContentText("");
                lastLoginPasswd = listUsers.get(position).passwd;
                if (!TextUtils.isEmpty(lastLoginPasswd)) {
                    //有密码，就设置特殊字符
                    editPwd.setContentText(SPECIAL_PWD);
                }

                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    private void normalLogin(String userName, String passWord) {
        LoadingDialog.start(activity);
        // The name is lowercased before sending; the password is already either the stored value
        // or an MD5 hash.
        LoginRequestApi.loginNormal(userName.toLowerCase(), passWord, this);
    }

    private void guestLogin() {
        LoadingDialog.start(activity);
        LoginRequestApi.loginGuest(this);
    }

    private void fbLogin() {
        LoadingDialog.start(activity);
        // The loading spinner stays up until FbLogic reports back through this dialog's success or
        // failed.
        FbLogic.getInstance().click(activity, this);
    }

    @Override
    public void success(String result) {
        LoadingDialog.stop();
        dismiss();
        // Name, id and token are read from the session, not from the form, so every login path
        // reports the same way.
        callbackSuccess(session.getUserName(),session.getCurrentUserId(),session.getToken());
    }

    @Override
    public void failed(int alertType, String reason) {
        // Failure keeps the dialog open for another attempt while still reporting through
        // callbackFailed.
        LoadingDialog.stop();
        CHToast.show(activity, reason);
        callbackFailed(reason);
    }


    public interface FindAccountCallback{
        void findAccount(String username);
    }
}
