/*
 * Keeps a game heartbeat going with AlarmManager broadcasts. registerAndSend replaces any earlier
 * receiver with a single AlarmListener and schedules the first alarm for immediate delivery. Each
 * broadcast sends one heartbeat and schedules the next, so the chain runs until unregister removes
 * the receiver. The first five beats come one minute apart. From the fifth on, each beat also
 * refreshes the token and the next one waits five minutes.
 */
package com.weldeno.moduel.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.weldeno.utils.LogUtil;

public class GameHeart {

    private static final String TAG = "GameHeart";

    // 心跳请求间隔（单位：m）
    private static final int INTERVAL_FIRST = 0;
    // 心跳请求间隔（单位：m）
    private static final int INTERVAL_SECOND = 1;
    // 心跳请求间隔（单位：m）
    private static final int INTERVAL_THIRD = 5;
    private static final int REQUEST_CODE = 22;
    private static final String GAME_HEART_ACTION = "ch_seas_game_heart";

    public static void registerAndSend(Context context) {
        // Clearing first keeps repeated calls from leaving two receivers registered or two counts
        // running.
        unregister(context);

        if (context == null) {
            return;
        }

        // 注册广播接收器
        AlarmListener receiver = AlarmListener.getInstance(true);
        IntentFilter intentFilter = new IntentFilter(GAME_HEART_ACTION);
        context.registerReceiver(receiver, intentFilter);

        sendGameHeart(context, INTERVAL_FIRST);
    }

    public static void unregister(Context context) {
        // false only fetches the current instance, so nothing happens when none exists; only the
        // receiver is removed and the pending alarm is left in place.
        AlarmListener receiver = AlarmListener.getInstance(false);
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // Thrown when the receiver isn't registered with this context; the instance is
                // still destroyed below.
                LogUtil.errorLog(TAG, "unregisterReceiver_err_" + e.getMessage());
            }
            AlarmListener.destroy();
        }
    }

    private static void sendGameHeart(Context context, int minute) {
        if (context == null) {
            return;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(GAME_HEART_ACTION);
        PendingIntent pending = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // minute is turned into milliseconds, e.g. 5 gives 300000; 0 makes the alarm due at once.
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minute * 60 * 1000L, pending);
    }

    static class AlarmListener extends BroadcastReceiver {

        private int count = 0;
        private static AlarmListener listener;

        public static synchronized AlarmListener getInstance(boolean isCreate) {
            if (listener == null) {
                if (isCreate) {
                    listener = new AlarmListener();
                }
            }
            return listener;
        }

        public static synchronized void destroy() {
            if (listener != null) {
                listener = null;
            }
        }

        private AlarmListener() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            LogUtil.debugLog(TAG, "onReceive_" + count);

            // Counts 0 to 3 send a plain beat and wait one minute; at 4 the count stops rising, so
            // every later beat refreshes the token and waits five minutes.
            if (count == 4) {
                doAction(true);
                sendGameHeart(context, INTERVAL_THIRD);
            } else {
                doAction(false);
                sendGameHeart(context, INTERVAL_SECOND);
                count++;
            }
        }

        private void doAction(boolean isTokenRefresh) {
            GameRequestApi.send(isTokenRefresh);
        }
    }
}
