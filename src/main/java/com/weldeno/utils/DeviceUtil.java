package com.weldeno.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device facts sent with the requests.
 */
public class DeviceUtil {

    /** Seconds since 1970. */
    public static long getUnixTimestamp() {
        // Integer division drops the milliseconds, e.g. 1234567890123 ms gives 1234567890.
        return System.currentTimeMillis() / 1000;
    }

    /** MCC+MNC of the SIM's operator; "" without a context. */
    public static String getOperators(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This can be "" when no SIM is present.
        return tm == null ? "" : tm.getSimOperator();
    }

    /** The Android id, or a new random id when the device gives none. */
    public static String getAdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A new UUID on every call when the id is empty, so the value stays the same only if a
        // caller saves it.
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    /** MAC address from the Wi-Fi service. */
    public static String getMac1(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any failure, including a missing Wi-Fi service, yields null.
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** MAC address of the wlan0 interface. */
    public static String getMac2() {
        try {
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Colon-separated lower-case hex. A missing wlan0 or a missing address ends in
                // null through the catch.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** MAC address read from sysfs for wlan0. */
    public static String getMac3() {
        return readLine("/sys/class/net/wlan0/address");
    }

    /** MAC address read from sysfs for eth0. */
    public static String getMac4() {
        return readLine("/sys/class/net/eth0/address");
    }

    private static String readLine(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                // Only the first line is read; null when the file is empty or cannot be read.
                return reader.readLine();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
