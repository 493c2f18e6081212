/*
 * Checks that app start-up and a finished tutorial reach the AppsFlyer log: initialization with
 * the app's dev key, a session event, and a tutorial event whose af_level equals the tutorial id
 * passed in.
 */
package com.weldeno.moduel.appsflyer;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rallero.api.RalleRo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testsupport.Core;

@RunWith(RobolectricTestRunner.class)
public class AppsflyerMgrTest {

    @Test
    public void appStartUpAndTutorialReachAppsFlyer() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first keeps earlier log lines out of the check.
        ShadowLog.clear();
        RalleRo.appStartUp(app);
        RalleRo.tutorialComplete(app, "u1", 3);
        String log = Core.appsFlyerLog();
        assertTrue(log, log.contains("init devKey=muyou-appsflyer-key"));
        assertTrue(log, log.contains("trackEvent session"));
        assertTrue(log, log.contains("trackEvent af_tutorial_completion") && log.contains("af_level=3"));
    }
}
