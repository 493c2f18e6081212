package org.egret.launcher.egret_android_launcher;

/**
 * Removes the loading view from the root layout; a second hide finds it gone.
 */
class LoadingViewHideTask
implements Runnable
{
    final NativeLauncher launcher;

    LoadingViewHideTask(NativeLauncher launcher)
    {
        this.launcher = launcher;
    }

    public void run()
    {
        // Changes the view tree, so this must run on the UI thread.
        if (launcher.loadingView != null) {
            launcher.rootLayout.removeView(launcher.loadingView);
            launcher.loadingView = null;
        }
    }
}
