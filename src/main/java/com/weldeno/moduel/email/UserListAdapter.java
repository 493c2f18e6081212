/*
 * Adapter over a LoginHistory list for a list view: rows come from a layout, their text views are
 * found by name through ViewUtil, and each row's click reports that row's email to the
 * SelectListener given at construction. The list is held as passed, not copied, and must not be
 * null.
 */
package com.weldeno.moduel.email;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldeno.utils.ViewUtil;

import java.util.List;

/**
 * 找回账号列表: one row per account found for the device (email, game, last login); tapping a
 * row picks its email.
 */
public class UserListAdapter extends BaseAdapter {

    public interface SelectListener {
        void selected(String name);
    }

    private Activity activity;
    private List<LoginHistory> list;
    private SelectListener listener;

    public UserListAdapter(Activity activity, List<LoginHistory> list, SelectListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since LoginHistory carries no id of its own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a missing row is inflated, with the parent given
        // for layout params but not attached.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "ch_item_forget_account"), parent, false);
        }
        final LoginHistory history = list.get(position);
        ((TextView) convertView.findViewById(ViewUtil.getIdRs(activity, "ch_item_forget_email"))).setText(history.email);
        ((TextView) convertView.findViewById(ViewUtil.getIdRs(activity, "ch_item_forget_game"))).setText(history.gameName);
        ((TextView) convertView.findViewById(ViewUtil.getIdRs(activity, "ch_item_forget_time"))).setText(history.lastTime);
        // The click listener is replaced on every bind, so a recycled row reports the email at its
        // current position, not the one it showed first.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selected(history.email);
            }
        });
        return convertView;
    }
}
