/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, using a fixed class-level key and IV,
 * and returns Base64 text; decrypt reverses that path. encrypt passes the key through fixKey first
 * and rethrows any failure wrapped in a RuntimeException, while decrypt swallows every failure and
 * returns an empty string.
 */
package com.prironix.lib;

import com.example.android.trivialdrivesample.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TAESCrypto {
    private static int CIPHER_KEY_LEN = 16; //128 bits
    private static String CIPHER_KEY = "AES_KEY_PLACEHLD"; //key length must be 16 characters
    private static String CIPHER_NAME = "AES/CBC/PKCS5PADDING";
    private static String CIPHER_IV = "0000000000000000"; //16 bytes

    /**
     * Forces the key to exactly 16 characters: a 3-character key gains 13 trailing "0" characters,
     * and a 20-character key keeps only its first 16.
     */
    private String fixKey(String key) {
        int len = key.length();

        if (len < CIPHER_KEY_LEN) {
            int numPad = CIPHER_KEY_LEN - len;

            for (int i = 0; i < numPad; i++) {
                key += "0"; //0 pad to len 16 bytes
            }

            return key;
        }

        if (len > CIPHER_KEY_LEN) {
            return key.substring(0, CIPHER_KEY_LEN); //truncate to 16 bytes
        }

        return key;
    }

    public String encrypt(String str) {
        Cipher c = null;
        String encryptedVal = null;

        try {
            IvParameterSpec iv = new IvParameterSpec(CIPHER_IV.getBytes("UTF-8"));
            Key key = new SecretKeySpec(fixKey(CIPHER_KEY).getBytes("UTF-8"), "AES");

            c = Cipher.getInstance(CIPHER_NAME);
            c.init(Cipher.ENCRYPT_MODE, key, iv);
            // The plaintext uses the platform default charset, and decrypt rebuilds the text with
            // the same default.
            byte[] encryptedValue = c.doFinal(str.getBytes());
            encryptedVal = Base64.encode(encryptedValue);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return encryptedVal;
    }

    public String decrypt(String str) {
        String decryptedVal = "";
        try {
            IvParameterSpec iv = new IvParameterSpec(CIPHER_IV.getBytes("UTF-8"));
            Key key = new SecretKeySpec(CIPHER_KEY.getBytes("UTF-8"), "AES");

            Cipher c = Cipher.getInstance(CIPHER_NAME);
            c.init(Cipher.DECRYPT_MODE, key, iv);

            // Input is Base64-decoded before the cipher runs, so text that is not valid Base64
            // ends in the swallowed exception and an empty result.
            byte[] decode = c.doFinal(Base64.decode(str));
            decryptedVal = new String(decode);
        } catch (Exception e) {
        }

        return decryptedVal;
    }
}
