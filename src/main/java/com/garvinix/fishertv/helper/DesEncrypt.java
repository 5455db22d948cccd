/*
 * Turns a hex string back into text. Each pair of hex digits becomes one byte, the bytes are
 * DES-decrypted in ECB mode with PKCS5 padding under the fixed KEY, and the result is read as
 * UTF-8.
 */
package com.garvinix.fishertv.helper;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 频道地址和key的加密: DES,密文为十六进制
 */
public class DesEncrypt {
    private static final String KEY = "jjyyatv8";

    public static String decrypt(String text) {
        try {
            // An odd length drops the last digit: 17 characters give 8 bytes.
            byte[] bytes = new byte[text.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
        } catch (Exception e) {
            // Any failure gives the empty string instead of an exception. Examples are a non-hex
            // pair or a byte count that is not a whole number of 8-byte blocks.
            return "";
        }
    }

    private static Cipher getCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        return cipher;
    }
}
