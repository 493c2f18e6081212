package org.egret.launcher.egret_android_launcher;

/**
 * Runs on the UI thread once the runtime files are copied: tells the activity that the game can
 * be started now (NativeLauncher.LoadingGame).
 */
class OpenWelcomePageTask
implements Runnable
{
    final NativeLauncher launcher;

    OpenWelcomePageTask(NativeLauncher launcher)
    {
        this.launcher = launcher;
    }

    /**
     * Only reports the state and leaves the start to the activity. The launcher's context must be
     * a NativeActivity.
     */
    public void run()
    {
        ((NativeActivity) launcher.context).getProgressCallback().onCallback(NativeLauncher.LoadingGame, 0);
    }
}
