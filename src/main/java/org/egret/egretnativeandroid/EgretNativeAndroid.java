/*
 * Runs an Egret native game runtime inside one Activity. The constructor fills EgretNativeConfig
 * with defaults. Callers may then change config and add setOption values before initialize, which
 * merges both into a string parameter map, checks the native libraries, creates NativeRuntime with
 * a reflectively loaded key and accepts it only if the reported versions match. Handlers given to
 * setExternalInterface before a successful initialize are queued and registered at its end.
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.egret.runtime.launcherInterface.INativePlayer.INativeInterface;

public class EgretNativeAndroid {
    private NativeRuntime runtime;
    public EgretNativeConfig config;
    private String runtimeVersion = "";
    private HashMap<String, String> options = null;
    /**
     * Keyed by function name, so queuing the same name twice keeps only the last handler.
     */
    private HashMap<String, INativeInterface> pendingInterfaces = new HashMap<String, INativeInterface>();

    private Activity activity;
    /**
     * Set only at the end of a successful initialize; it decides whether setExternalInterface
     * registers a handler or queues it.
     */
    private boolean initialized;

    public class EgretNativeConfig {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean enableGLBatch;
        public boolean clearCache;
        public String cachePath;
        public String preloadPath;
        public long loadingTimeout;
        public boolean transparentGameView;
        public boolean renderLabelWithFreeType;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        initialized = false;
        config = new EgretNativeConfig();
        config.showFPS = true;
        config.fpsLogTime = 30;
        config.disableNativeRender = false;
        config.enableGLBatch = false;
        config.clearCache = false;
        config.loadingTimeout = 0;
        config.cachePath = activity.getFilesDir().getAbsolutePath();
        config.preloadPath = "";
        config.transparentGameView = false;
        config.renderLabelWithFreeType = false;
        config.immersiveMode = false;
        config.useCutout = false;
    }

    /**
     * Options reach the runtime only when initialize copies them, and a repeated name replaces the
     * earlier value.
     */
    public void setOption(String name, String value) {
        if (this.options == null) {
            options = new HashMap<String, String>();
        }
        options.put(name, value);
    }

    public boolean checkGlEsVersion() {
        ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
        // lower bits, so 0x20000 means 2.0, and a 3.0 device (0x30000) also passes.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String entry) {
        HashMap<String, String> params;
        if (options == null) {
            params = new HashMap<String, String>();
        }
        else {
            // Shallow copy, so the config-derived keys put below overwrite any option with the
            // same name without changing the stored options.
            params = (HashMap<String, String>)options.clone();
        }
        params.put("Entry", entry);
        // Seconds become milliseconds: 5 gives "5000", and the default 0 gives "0".
        params.put("loadingTimeout", "" + config.loadingTimeout * 1000);
        if (config.showFPS) {
            params.put("egret.showFPS", "true");
        }
        params.put("egret.fpsLogTime", Long.valueOf(config.fpsLogTime).toString());
        // Inverted flag: the default false for disableNativeRender sends "YES".
        params.put("nativeRender", config.disableNativeRender ? "NO" : "YES");
        params.put("nativeGLBatch", config.enableGLBatch ? "YES" : "NO");
        params.put("cachePath", config.cachePath);
        params.put("preloadPath", config.preloadPath);
        params.put("transparent", config.transparentGameView ? "1" : "0");
        params.put("renderLabelWithFreeType", config.renderLabelWithFreeType ? "1" : "0");
        params.put("immersiveMode", config.immersiveMode ? "1" : "0");
        params.put("useCutout", config.useCutout ? "1" : "0");
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (!RuntimeLoader.checkLibs(activity)) {
            Log.w("EgretNative", "Libs not found.");
            return false;
        }

        String key = loadKey();
        runtime = NativeRuntime.create(activity, params, key);
        if (runtime == null) {
            Log.w("EgretNative", "Libs are broken.");
            return false;
        }
        // This step needs at least two version strings, and the first two must be equal. If it
        // fails, runtime stays set but initialized stays false, so queued handlers stay queued
        // while pause and resume still reach the runtime.
        String[] vers = runtime.getVersions();
        if (vers.length < 2 || !vers[0].equals(vers[1])) {
            Log.w("EgretNative", "Versions of jar and so are different.");
            return false;
        }
        runtimeVersion = vers[0];

        if(config.clearCache) {
            runtime.clearCache();
        }

        Iterator iter = pendingInterfaces.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry2 = (Map.Entry) iter.next();
            String key2 = (String) entry2.getKey();
            runtime.registerInterface(key2, (INativePlayer.INativeInterface) entry2.getValue());
        }
        // Cleared so these handlers are not registered again; later names go straight to the
        // runtime.
        pendingInterfaces.clear();

        initialized = true;
        return true;
    }

    /**
     * Dereferences runtime directly, so it needs an initialize call that got as far as creating
     * the runtime; callExternalInterface and exitGame need the same.
     */
    public FrameLayout getRootFrameLayout() {
        return runtime.getRootLayout();
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public void pause() {
        if (runtime == null) {
            return;
        }
        runtime.onPause();
    }

    public void resume() {
        if (runtime == null) {
            return;
        }
        runtime.onResume();
    }

    public void setExternalInterface(String functionName, INativeInterface handler) {
        // A name containing "|" is rejected with a warning, and nothing is stored or registered.
        if (functionName.contains("|")) {
            Log.w("EgretNative", "function name ("+functionName+") have illegal character");
            return;
        }
        if (initialized) {
            runtime.registerInterface(functionName, handler);
        }
        else {
            pendingInterfaces.put(functionName, handler);
        }
    }

    public void callExternalInterface(String functionName, String value) {
        runtime.callInterface(functionName, value);
    }

    public void exitGame() {
        runtime.exit();
    }


    /**
     * Calls a static no-argument getKey on the class loaded by NativeClassLoader. Any failure,
     * including a null class, is logged and gives the key "unknown", which initialize still passes
     * to NativeRuntime.create.
     */
    private String loadKey() {
        Class c = NativeClassLoader.loadRuntimeClass(activity);
        try {
            Method m = c.getMethod("getKey");
            return (String) m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }
}
