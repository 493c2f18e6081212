/*
 * Encrypts data with an RSA public key given as X.509-encoded bytes and turns bytes into
 * url-friendly text. encryptWithPublicKey hands off to rsaCrypt, which builds the key and a PKCS#1
 * cipher and passes both to doCipherInBlocks. Checked exceptions escape unwrapped through rethrow.
 */
package org.egret.launcher.versioncontroller1_0;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class CryptoUtils {
    /**
     * Two hex digits per byte, high digit first: "1f" gives (1 << 4) + 15 = 31. With an odd
     * length, charAt(i + 1) throws.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        } else {
            int len = hex.length();
            byte[] data = new byte[len / 2];

            for(int i = 0; i < len; i += 2) {
                data[i / 2] = (byte)((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
            }

            return data;
        }
    }

    public static byte[] encryptWithPublicKey(byte[] data, byte[] key) {
        return rsaCrypt(data, key, Cipher.ENCRYPT_MODE);
    }

    private static byte[] rsaCrypt(byte[] data, byte[] key, int mode) {
        try {
            X509EncodedKeySpec x509 = new X509EncodedKeySpec(key);
            RSAPublicKey pubKey =    (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(x509);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(mode, pubKey);
            // PKCS#1 padding takes 11 bytes of each 128-byte block of a 1024-bit key, leaving 117
            // plaintext bytes to encrypt.
            int partitionSize = mode == Cipher.ENCRYPT_MODE ? 117 : 128;
            return doCipherInBlocks(data, cipher, partitionSize);
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Calls doFinal once per slice and joins the outputs; e.g. 300 bytes at size 117 run as 117,
     * 117 and 66. Empty input gives an empty array.
     */
    public static byte[] doCipherInBlocks(byte[] data, Cipher cipher, int partitionSize) {
        try {
            ByteArrayOutputStream cipherOut = new ByteArrayOutputStream();

            int blockSize;
            for(int i = 0; i < data.length; i += partitionSize) {
                blockSize = data.length - i >= partitionSize ? partitionSize : data.length - i;
                byte[] doFinal = cipher.doFinal(data, i, blockSize);
                cipherOut.write(doFinal);
            }

            return cipherOut.toByteArray();
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    public static String toUrlSafeBase64(byte[] result) {
        // No line breaks; the "=" padding is kept.
        return result == null ? null : toUrlSafe(Base64.encodeToString(result, Base64.NO_WRAP));
    }

    public static String toUrlSafe(String urlstr) {
        // e.g. "a+b/" gives "a-b_".
        return urlstr == null ? null : urlstr.replace('+', '-').replace('/', '_');
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type only lets callers write throw rethrow(e); the method
        // never returns.
        throw (T) thrown;
    }
}
