package com.webank.normal.tools.secure;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5 padding, the key as IV) with a random key of 16 ASCII characters.
 */
public class AESEncrypt {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * 16 picks from 62 letters and digits: 16 ASCII bytes, an AES-128 key.
     */
    public static String genRandomKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            key.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return key.toString();
    }

    public static byte[] encrypt(String data, String charset, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is also the IV, which CBC needs to be one 16-byte block, so only a 16-byte key
        // passes init.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // PKCS5 always pads: 20 bytes become 32, and 16 bytes also become 32.
        return cipher.doFinal(data.getBytes(charset));
    }
}
