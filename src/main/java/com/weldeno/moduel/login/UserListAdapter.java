/*
 * Feeds a list of saved login accounts and highlights the row whose userName matches the selected
 * one. Each row's delete control opens a CHAlertDialog. On OK, the account is removed from
 * UserDBHelper's store and from the list passed in, the view refreshes, and DeleteListener hears
 * the name and whether the list is now empty.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldeno.local.UserDBHelper;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.utils.ViewUtil;

import java.util.List;

/**
 * 历史账号列表: one row per saved account with a delete control. A delete is confirmed in a
 * dialog, then the account leaves the database and the given list.
 */
public class UserListAdapter extends BaseAdapter {

    /**
     * Called after each confirmed delete; isEmpty lets the caller react when the last account is
     * gone.
     */
    public interface DeleteListener {
        void delete(String userName, boolean isEmpty);
    }

    private Activity activity;
    private List<LoginUserInfo> users;
    private DeleteListener listener;
    /**
     * The userName of the highlighted row; null highlights none.
     */
    private String selected;

    public UserListAdapter(Activity activity, List<LoginUserInfo> users, DeleteListener listener) {
        this.activity = activity;
        this.users = users;
        this.listener = listener;
    }

    /**
     * Marks the row of this account as the current one.
     */
    public void setSelected(String userName) {
        this.selected = userName;
        // Redraws the rows so getView re-evaluates each row's activated state.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given. A recycled row is bound again below, with a
        // fresh delete listener for this position's account.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "ch_item_login_user"), parent, false);
        }
        final LoginUserInfo info = users.get(position);
        TextView tvName = (TextView) convertView.findViewById(ViewUtil.getIdRs(activity, "ch_item_login_user_name"));
        tvName.setText(info.getNormalLoginName());
        // Set on every bind, so a recycled row never keeps another account's highlight.
        convertView.setActivated(info.userName.equals(selected));
        convertView.findViewById(ViewUtil.getIdRs(activity, "ch_item_login_user_del")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(info);
            }
        });
        return convertView;
    }

    private void confirmDelete(final LoginUserInfo info) {
        final CHAlertDialog dialog = new CHAlertDialog(activity);
        // CHAlertDialog's content is set after show(), as that class requires.
        dialog.show();
        dialog.setTitle(ViewUtil.getString(activity, "ch_login_del_dialog_title"));
        dialog.setContent(ViewUtil.getString(activity, "ch_login_del_dialog_content") + " " + info.getNormalLoginName());
        dialog.setCancelButton(ViewUtil.getString(activity, "ch_login_del_dialog_cancel"), null);
        dialog.setOkButton(ViewUtil.getString(activity, "ch_login_del_dialog_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UserDBHelper.deleteUser(activity, info.userName);
                // List.remove(Object) drops the first equal element from the same list the adapter
                // reads, so the caller's list shrinks too. notifyDataSetChanged must follow so the
                // list view uses the new size.
                users.remove(info);
                notifyDataSetChanged();
                listener.delete(info.userName, users.isEmpty());
            }
        });
    }
}
