package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher's usage record: its name and extra fields, the interface names, how often the game
 * called each interface (reported through "@interfaceCounter") and the time spent between
 * onResume and onPause. It is written to the log on pause and sent nowhere.
 */
class RuntimePlayer {

    private static String interfaceNames = "";
    /**
     * Static, so the counts add up across all players in the process and are never reset.
     */
    private static HashMap<String, Integer> interfaceCalls = new HashMap<String, Integer>();

    final String name;
    final String extra;
    final Context context;
    private long resumeTime;
    private long playTime = 0;

    /**
     * extra starts with a comma, e.g. ,"runtimeVersion":"5.2.0", and is spliced into the record.
     */
    RuntimePlayer(String name, String extra, Context context) {
        this.name = name;
        this.extra = extra;
        this.context = context;
        // Created while the activity is running, so the time counts from here.
        resumeTime = SystemClock.elapsedRealtime();
    }

    static void setInterfaceNames(String names) {
        interfaceNames = names;
    }

    static void onInterfaceCalled(String data) {
        Integer count = interfaceCalls.get(data);
        interfaceCalls.put(data, count == null ? 1 : count + 1);
    }

    void onResume() {
        resumeTime = SystemClock.elapsedRealtime();
    }

    void onPause() {
        // Adds only the span since the last resume, so pauses sum up, e.g. 30 s then 45 s gives
        // 75000 ms.
        playTime += SystemClock.elapsedRealtime() - resumeTime;
        try {
            // Built as text so extra can add its fields. A broken extra throws and skips the
            // record, but playTime is already counted.
            JSONObject record = new JSONObject("{\"name\":" + JSONObject.quote(name) + extra + "}");
            // Kept out of the log, as in NativeLauncher.loadRuntime.
            record.put("token", "<hidden>");
            record.put("package", context.getPackageName());
            record.put("interfaces", interfaceNames);
            // Copies the counts as they are now into a nested object.
            record.put("calls", new JSONObject(interfaceCalls));
            record.put("playTime", playTime);
            Log.i("Egret Launcher", "usage " + record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
