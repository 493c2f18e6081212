/*
 * Drives WebActivity under Robolectric. Each test starts it with a URL extra and checks the web
 * view it adds to the container, the title bar, the progress views and when the activity finishes.
 */
package com.weldeno.moduel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.egret.launcher.muyou.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Runs the activity through create, start and resume with the URL in the KEY_URL extra, so the
     * page has already been loaded when this returns.
     */
    private WebActivity open(String url) {
        Intent intent = new Intent().putExtra(WebActivity.KEY_URL, url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageWithProgressAndBack() {
        WebActivity activity = open("https://passport.sdk.example/help");
        ViewGroup container = activity.findViewById(R.id.ch_web_container);
        // The web view is not looked up by id; it is taken as the container's first child.
        WebView web = (WebView) container.getChildAt(0);
        assertEquals("https://passport.sdk.example/help", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ch_web_title_bar).getVisibility());

        // Progress is driven by calling the shadow's chrome client directly. At 40 the bar and the
        // spinner image show, and reaching 100 hides the image.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.ch_web_progress)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ch_web_progress_img).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.ch_web_progress_img).getVisibility());

        activity.findViewById(R.id.ch_web_title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleOneHidesTheTitleBarAndNoUrlCloses() {
        WebActivity activity = open("https://passport.sdk.example/help?title=1");
        assertEquals(View.GONE, activity.findViewById(R.id.ch_web_title_bar).getVisibility());
        // An empty URL is enough for the activity to start finishing during setup itself.
        assertTrue(open("").isFinishing());
    }
}
