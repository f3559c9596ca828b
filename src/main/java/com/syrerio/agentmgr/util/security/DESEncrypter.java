/*
 * Turns text into Base64 text of its DES ciphertext and back with one built-in key. Each call gets
 * a fresh Cipher from cipher(mode), so the calls share no cipher state.
 */
package com.syrerio.agentmgr.util.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts the passwords kept in the agent's files with DES. The result is Base64 text, so it
 * fits in a property file.
 */
public class DESEncrypter {
    private static final byte[] KEY = { 0x5E, 0x10, 0x29, 0x26, 0x13, 0x5A, 0x17, 0x27 };
    /**
     * With ECB and PKCS5 padding the same text always gives the same output, padded up to the next
     * multiple of 8 bytes; 5 UTF-8 bytes become 8 bytes, or 12 Base64 characters.
     */
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public DESEncrypter() {
    }

    public static String encrypt(String text) throws GeneralSecurityException {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static String encrypt(char[] text) throws GeneralSecurityException {
        // The characters are copied into a String, so the result equals encrypt of the same text.
        return encrypt(new String(text));
    }

    public static String decrypt(String encrypted) throws GeneralSecurityException {
        // Trimming drops spaces or line ends left around a property value; text that is not Base64
        // throws IllegalArgumentException rather than GeneralSecurityException.
        byte[] decoded = Base64.getDecoder().decode(encrypted.trim());
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(decoded), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher;
    }
}
