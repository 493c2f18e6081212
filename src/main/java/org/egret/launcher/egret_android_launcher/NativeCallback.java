package org.egret.launcher.egret_android_launcher;

/**
 * Progress of the launcher: one of NativeLauncher's states (LoadingRuntime, LoadingGame,
 * GameStarted, LoadRuntimeFailed) and a value.
 */
public interface NativeCallback {
    /**
     * GameStarted, LoadingGame and LoadRuntimeFailed are sent with value 0.
     */
    void onCallback(String state, int value);
}
