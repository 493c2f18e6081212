/*
 * Static accessors over one private preferences file, opened by name on each call, so no instance
 * state is kept. Writes use apply, which returns before the data reaches disk.
 */
package com.weldeno.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last IP location ("longitude,latitude"), its time and city, kept in the app's preferences.
 */
public class DataStorage {

    private static final String PREFS = "rallero_data";
    private static final String KEY_CITY = "city";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LOCATION_TIME = "location_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getLocationLastTime(Context context) {
        // 0 when no location was ever saved, so a caller comparing it with the current time sees
        // the location as very old.
        return prefs(context).getLong(KEY_LOCATION_TIME, 0L);
    }

    public static void saveCity(Context context, String city) {
        prefs(context).edit().putString(KEY_CITY, city).apply();
    }

    /** Also records the time, read by getLocationLastTime. */
    public static void saveLocation(Context context, String location) {
        // Both values go into one edit, so the stored time always belongs to the stored location.
        prefs(context).edit().putString(KEY_LOCATION, location)
                .putLong(KEY_LOCATION_TIME, System.currentTimeMillis()).apply();
    }

    public static String getCity(Context context) {
        return prefs(context).getString(KEY_CITY, null);
    }

    public static String getLocation(Context context) {
        return prefs(context).getString(KEY_LOCATION, null);
    }
}
