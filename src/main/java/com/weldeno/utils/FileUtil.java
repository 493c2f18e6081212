/*
 * Stores one string, the device id, in the file rallero_device in the app's private files
 * directory, and reads it back as UTF-8. I/O errors are logged, not thrown.
 */
package com.weldeno.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device id file in the app's files directory.
 */
public class FileUtil {

    private static final String DEVICE_FILE = "rallero_device";

    /** The saved id, or null when none was saved. */
    public static String readDeviceFile(Context context) {
        File file = new File(context.getFilesDir(), DEVICE_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The buffer is sized to the file length. A read of n <= 0, as for an empty file,
                // gives "", while a missing file gave null above.
                byte[] buf = new byte[(int) file.length()];
                int n = in.read(buf);
                return n <= 0 ? "" : new String(buf, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.errorLog("readDeviceFile:" + e.getMessage());
            return null;
        }
    }

    public static void saveDeviceFilePath(Context context, String adid) {
        try {
            // FileOutputStream truncates the file, so each save replaces the previous id.
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), DEVICE_FILE));
            try {
                out.write(adid.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed save is only logged, so the caller gets no sign of it.
            LogUtil.errorLog("saveDeviceFile:" + e.getMessage());
        }
    }
}
