package org.egret.launcher.egret_android_launcher;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Called by the runtime once the game has started: closes the welcome web view, hides the loading
 * view and tells the activity (NativeLauncher.GameStarted).
 */
class GameStartedListener
    implements INativePlayer.INativeInterface
{
    final NativeLauncher launcher;

    GameStartedListener(NativeLauncher launcher)
    {
        this.launcher = launcher;
    }

    @Override
    public void callback(String data)
    {
        // Closes the welcome page first, then the loading view, then tells the activity. The
        // launcher's context must be a NativeActivity.
        launcher.closeWebView();
        launcher.scheduleLoadingViewHide(0);
        ((NativeActivity) launcher.context).getProgressCallback().onCallback(NativeLauncher.GameStarted, 0);
    }
}
