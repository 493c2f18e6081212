/*
 * Builds a multi-line text from SdkSession's SDK version, app id, source info and device number.
 * It shows the text in a CHAlertDialog whose OK button just closes it.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.init.SourceInfo;
import com.weldeno.ui.widget.CHAlertDialog;

/**
 * 彩蛋: shows the SDK's own data (version, app, source and device) for support.
 */
public class EggHelper {

    public static void showMsg(Activity activity) {
        SdkSession session = SdkSession.getInstance();
        SourceInfo source = session.getSourceInfoEntry();
        // A null SourceInfo shows empty source fields instead of failing.
        String msg = "SDK version: " + session.getSdkVersion()
                + "\nApp ID: " + session.getAppId()
                + "\nSource ID: " + (source == null ? "" : source.sourceId)
                + "\nSource version: " + (source == null ? "" : source.version)
                + "\nDevice: " + session.getDeviceNo();
        CHAlertDialog dialog = new CHAlertDialog(activity);
        dialog.show();
        dialog.setTitle("RalleRo SDK");
        dialog.setContent(msg);
        dialog.setOkButton("OK", null);
    }
}
