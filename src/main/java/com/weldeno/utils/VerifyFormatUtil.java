package com.weldeno.utils;

/**
 * Format checks of what the user types.
 */
public class VerifyFormatUtil {

    public static boolean isPhoneNum(String text) {
        // 7 to 15 digits with an optional leading +, and no spaces or dashes.
        return text != null && text.matches("\\+?[0-9]{7,15}");
    }

    public static boolean verifyEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** Length check only: 5 to 20 characters. */
    public static boolean verifyPassWord(String text) {
        return text != null && text.length() >= 5 && text.length() <= 20;
    }
}
