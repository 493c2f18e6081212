package org.egret.launcher.egretwebview;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.egret.launcher.egret_android_launcher.RuntimeHost;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

/**
 * The launcher's web view: the welcome page while the native runtime starts, or the game itself in
 * web view mode. The page calls the interfaces registered with the launcher through
 * egretLauncher.callInterface(name, data); an answer calls the page's function of that name with
 * the value as its one string argument.
 */
public class EgretWebView extends WebView {

    private boolean inRuntimeMode = false;

    public EgretWebView(Context context) {
        super(context);
    }

    public void openUrl(String url, NativeLauncher launcher) {
        getSettings().setJavaScriptEnabled(true);
        // The page reaches PageInterface as window.egretLauncher and sees only methods marked
        // @JavascriptInterface.
        addJavascriptInterface(new PageInterface(), "egretLauncher");
        loadUrl(url);
    }

    public void callExternalInterface(String function, String value) {
        // quote turns the value into a JS string literal, e.g. a"b becomes "a\"b"; function is
        // inserted as is. Must be called on the UI thread.
        evaluateJavascript(function + "(" + JSONObject.quote(value) + ")", null);
    }

    /**
     * True while the page is the welcome page shown until the native runtime has started.
     */
    public void setInRuntimeMode(boolean inRuntimeMode) {
        this.inRuntimeMode = inRuntimeMode;
    }

    public class PageInterface {

        /**
         * Called on the browser's thread; the interface runs on the UI thread.
         */
        @JavascriptInterface
        public void callInterface(final String function, final String data) {
            // post moves the call onto the UI thread, where the interfaces may touch views.
            post(new Runnable() {
                @Override
                public void run() {
                    INativePlayer.INativeInterface nativeInterface = RuntimeHost.getInterfaces().get(function);
                    // An unknown name is logged and dropped, and the page gets no answer.
                    if (nativeInterface == null) {
                        Log.w("Egret Launcher", "no interface " + function);
                        return;
                    }
                    nativeInterface.callback(data);
                }
            });
        }
    }
}
