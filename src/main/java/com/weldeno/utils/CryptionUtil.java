/*
 * Encodes UTF-8 text as single-line Base64 or as a lower-case hex MD5 string.
 */
package com.weldeno.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base64 of the request body and MD5 digests.
 */
public class CryptionUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String enBase64(String text) {
        // NO_WRAP keeps the output on one line, with no line breaks inserted.
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String encodeMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, so 0x0a gives "0a" and the 16-byte digest
                // always becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
