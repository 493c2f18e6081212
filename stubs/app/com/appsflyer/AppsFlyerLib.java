/*
 * Stand-in for the AppsFlyer SDK 4.x (an ad-attribution service). It logs what it gets under the
 * tag "AppsFlyer" (android.util.Log) and sends nothing anywhere; the install id is made once and
 * kept in the app's preferences.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The listener and context are ignored; the real SDK keeps the listener for attribution
     * callbacks.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        Log.i(TAG, "init devKey=" + devKey);
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking devKey=" + devKey + " uid=" + getAppsFlyerUID(application));
    }

    public String getAppsFlyerUID(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
