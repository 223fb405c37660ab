/*
 * Turns UTF-8 text into AES cipher text and back. Output is Base64 without line breaks, and input
 * is read with the default Base64 flags. A new Cipher is built for every call, so no cipher state
 * carries over from one call to the next.
 */
package com.ixvetix.ghanapost.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of text under a 16-character key; the cipher text travels as Base64.
 */
public class AESenc {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private final SecretKeySpec key;

    public AESenc(String key) {
        // AES accepts only 16, 24 or 32 key bytes; a wrong length fails when the cipher is
        // initialised, not here.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
