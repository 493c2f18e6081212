/*
 * UI-thread task that opens welcomeUrl in a new web view and then switches it to runtime mode;
 * this order is needed because webView is only assigned inside openWebView.
 */
package org.egret.launcher.egret_android_launcher;

class LaunchWelcomeTask
implements Runnable
{

    final NativeLauncher launcher;
    final NativeLauncher nativeLauncher;

    LaunchWelcomeTask(NativeLauncher egretLauncher, NativeLauncher nativelauncher)
    {
        launcher = egretLauncher;
        nativeLauncher = nativelauncher;
    }

    public void run()
    {
        launcher.openWebView(launcher.welcomeUrl, nativeLauncher);
        launcher.webView.setInRuntimeMode(true);
    }
}
