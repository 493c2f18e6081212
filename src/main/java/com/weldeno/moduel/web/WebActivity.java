package com.weldeno.moduel.web;

import android.app.Activity;
import android.content.Intent;

/**
 * The SDK's web page screen (declared in the manifest).
 */
public class WebActivity extends BaseWebActivity {

    /**
     * Opens the URL in an app that can show it, or in this screen when there is none.
     */
    public static void openByBrowser(Activity activity, String url) {
        // The screen opens only when openPageByDefault reports false. It then loads the URL from
        // KEY_URL.
        if (!openPageByDefault(activity, url)) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra(KEY_URL, url);
            activity.startActivity(intent);
        }
    }
}
