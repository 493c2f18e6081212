/*
 * Drives RalleRo.init under Robolectric against the GameServer held by Sdk, and checks a first
 * start and a repeat start on the same install. One shared callback writes the update flag into a
 * one-slot array. The init helper clears that flag before each start, and the test polls it with
 * Wait.until. The first start must show a splash dialog, last at least two seconds, report no
 * update, and send one init and one device activation request. The second start must reuse the
 * stored device number and send init again but not activation.
 */
package com.weldeno.moduel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.rallero.api.InitCallBack;
import com.rallero.api.RalleRo;
import com.weldeno.local.SdkSession;
import com.weldeno.utils.CryptionUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;
import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class InitMgrTest {

    /**
     * Boxed Boolean in a one-element array: null means initFinished has not run yet. The array
     * lets the anonymous callback write the flag and the lambdas given to Wait.until read it.
     */
    private final Boolean[] needUpdate = {null};
    private final InitCallBack callBack = new InitCallBack() {
        @Override
        public void initFinished(boolean update) {
            needUpdate[0] = update;
        }

        @Override
        public void updateDialogClosed() {
        }
    };

    /**
     * Clears the flag before starting, so a wait after the second call cannot succeed on the
     * result left by the first run.
     */
    private void init(Activity activity, boolean debug) {
        needUpdate[0] = null;
        RalleRo.init(activity, RalleRo.LANDSCAPE, debug, callBack);
    }

    @Test
    public void startReadsConfigActivatesTheDeviceOnceAndAsksForUpdates() {
        Activity activity = Sdk.host();
        GameServer server = Sdk.server;
        long start = System.nanoTime();
        init(activity, true);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        Wait.until(() -> needUpdate[0] != null, 15000);
        // 2000000000 ns is two seconds, so startup must keep the splash up at least that long even
        // when the server answers at once.
        assertTrue(System.nanoTime() - start >= 2000000000L);
        assertFalse(needUpdate[0]);
        assertFalse(splash.isShowing());

        SdkSession session = SdkSession.getInstance();
        Map<String, String> sdkInit = server.lastRequest("sdk/init");
        assertEquals("1001", sdkInit.get("g"));
        assertEquals("1", sdkInit.get("sid"));
        assertEquals("1", sdkInit.get("gv"));
        Map<String, String> active = server.lastRequest("stat/deviceActive");
        // Together with the next assertion, this ties the stored device number to encodeMd5 of
        // session.getAdid(), and that hash is what the activation request sends as dn.
        assertEquals(CryptionUtil.encodeMd5(session.getAdid()), active.get("dn"));
        assertEquals(session.getDeviceNo(), active.get("dn"));
        assertFalse(active.get("afid").isEmpty());

        // The next start on this install keeps the device number and does not activate again.
        init(activity, false);
        Wait.until(() -> needUpdate[0] != null, 15000);
        assertEquals(active.get("dn"), SdkSession.getInstance().getDeviceNo());
        // A count of 1 after two init calls shows activation is skipped once a device number is
        // stored.
        assertEquals(1, server.requestCount("stat/deviceActive"));
        assertEquals(2, server.requestCount("sdk/init"));
    }
}
