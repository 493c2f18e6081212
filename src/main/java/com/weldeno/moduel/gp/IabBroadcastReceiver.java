/*
 * Forwards every broadcast it receives to the listener given at construction, without checking the
 * intent's action, so what it reacts to is set by the filter it is registered with.
 */
package com.weldeno.moduel.gp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收计费服务的购买变化广播(com.android.vending.billing.PURCHASES_UPDATED), 通知监听者
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener makes receipts do nothing.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
