/*
 * UI-thread task used in web-view mode: it opens the first launcher's gameUrl in a new web view
 * and hands the second launcher to the page.
 */
package org.egret.launcher.egret_android_launcher;

class LaunchGameTask
implements Runnable
{
    final NativeLauncher launcher;
    final NativeLauncher nativeLauncher;

    LaunchGameTask(NativeLauncher egretLauncher, NativeLauncher nativelauncher)
    {
        launcher = egretLauncher;
        nativeLauncher = nativelauncher;
    }

    public void run()
    {
        launcher.openWebView(launcher.gameUrl, nativeLauncher);
    }
}
