package org.egret.launcher.egret_android_launcher;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Called by the runtime when the game page fails to load: tells the activity
 * (NativeLauncher.LoadRuntimeFailed).
 */
class LoadFailedListener
    implements INativePlayer.INativeInterface
{
    final NativeLauncher launcher;

    LoadFailedListener(NativeLauncher launcher)
    {
        this.launcher = launcher;
    }

    /**
     * The runtime's data is not passed on; the activity gets only the state, with value 0. The
     * context must be a NativeActivity.
     */
    @Override
    public void callback(String data)
    {
        ((NativeActivity) launcher.context).getProgressCallback().onCallback(NativeLauncher.LoadRuntimeFailed, 0);
    }
}
