/*
 * Loads the runtime class from the copied dex jar and drives it by reflection, on a
 * game-thread-free schedule: the constructor posts RuntimeInitTask to the UI thread, which fills
 * runtimeClass, runtimeInstance and runtimeLayout. A static registry collects native interfaces
 * from NativeLauncher before the host exists and pushes them into the runtime during init. Pause,
 * resume, exit and interface calls all go through reflective lookups on the loaded class, and
 * their exceptions are logged.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class RuntimeHost {

    /**
     * Shared by all hosts for the life of the process; entries are only added and never removed.
     */
    private static HashMap<String,INativePlayer.INativeInterface> interfaces = new HashMap<String,INativePlayer.INativeInterface>();
    /**
     * Each name without @ is added with a leading |, so registering "pay" and then "login" gives
     * "|pay|login".
     */
    private static String interfaceNames = "";

    final String logTag = "Egret Launcher";

    Context context = null;
    Object runtimeInstance = null;
    Class<?> runtimeClass = null;
    FrameLayout runtimeLayout = null;

    RuntimeHost(Context context, FrameLayout rootLayout, RuntimeConfig config) {
        this.context = context;
        RuntimeInitTask task = new RuntimeInitTask(this, config, rootLayout);
        ((NativeActivity)this.context).runOnUiThread(task);

    }

    /**
     * A duplicate name is ignored, so the first registration for a name is kept.
     */
    public static void registerInterface(String function, INativePlayer.INativeInterface nativeInterface) {
        if (interfaces.containsKey(function)) {
            Log.w("Egret Launcher", function + " already exists.");
            return;
        }
        interfaces.put(function, nativeInterface);

        if (!function.contains("@")) {
            interfaceNames += "|"+function;
        }

    }

    public static HashMap<String, INativePlayer.INativeInterface> getInterfaces() {
        return interfaces;
    }

    /**
     * Does nothing until RuntimeInitTask has set runtimeClass; failures from the reflective call
     * are only logged.
     */
    public void callRuntimeInterface(String function, String data) {
        if (runtimeClass == null) {
            return;
        }

        try {
            Class[] paramTypes = { String.class, String.class };
            Object[] params = { function, data };
            Method method = runtimeClass.getMethod("callEgretInterface", paramTypes);
            method.invoke(runtimeInstance, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseRuntime() {
        try {
            // A null runtimeClass raises a NullPointerException here, and the catch logs it.
            runtimeClass.getMethod("pause").invoke(runtimeInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void resumeRuntime() {
        if (runtimeClass == null) {
            return;
        }

        try {
            runtimeClass.getMethod("resume").invoke(runtimeInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setGameExiting(boolean isGameExiting) {
        try {
            Class[] paramTypes = { boolean.class };
            // The boolean is boxed into the array, and invoke unboxes it to match the boolean
            // parameter type.
            Object[] params = { isGameExiting };
            runtimeClass.getMethod("setGameExiting", paramTypes).invoke(runtimeInstance, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * Called by RuntimeInitTask right after initAndSetCurrent. When nothing is registered, it
    * returns early, so the forwarder and the name list are not pushed.
    */
   final void registerInterfaces() {

        if (runtimeInstance == null) {
            return;
        }

        if (interfaces.isEmpty()) {
            return;
        }

        // Every call re-adds the forwarder, and put replaces the entry under the same key.
        interfaces.put("@interfaceCounter", new InterfaceForwarder(this));

        try {
            Class[] paramTypes = {String.class, INativePlayer.INativeInterface.class };
            Method method = runtimeClass.getMethod("setRuntimeInterface", paramTypes);
            // Each entry, including @ names, is passed to setRuntimeInterface. The first exception
            // stops the loop and also skips setInterfaceNames.
            for (Map.Entry<String, INativePlayer.INativeInterface> entry : interfaces.entrySet()) {
                Object[] params = {entry.getKey(),entry.getValue()};
                method.invoke(runtimeInstance, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;

        }

        RuntimePlayer.setInterfaceNames(interfaceNames);
    }

   /**
    * Marks the jar executable for all users and only logs a failure. Optimized output goes to the
    * jar's own folder, and native libraries are searched in files/lib, where libegret.so was
    * copied. Returns null if loading fails.
    */
   Class<?> loadRuntimeClass(String jarName) {
        String filesDirPath = context.getFilesDir().getAbsolutePath();
        String dexJarPath = filesDirPath + "/" + jarName;

       File jarFile = new File(dexJarPath);
		boolean canExecutable = jarFile.setExecutable(true,false);
		if(!canExecutable){
			Log.e("NativePlayer","setExecutable failed");
		}
        Class<?> cls = null;
        try {
            final String libPath = filesDirPath + "/lib/";
            DexClassLoader dexClassLoader = new DexClassLoader(dexJarPath, new File(dexJarPath).getParent(), libPath, getClass().getClassLoader());
            cls = dexClassLoader.loadClass("org.egret.runtime.launcherInterface.NativePlayer");

        } catch (Exception e) {
            Log.e(logTag, "need dex format jar");
            e.printStackTrace();
        }

        return cls;
    }

}
