package com.telmerex.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of short settings values (e.g. destination settings in state files).
 * AES-GCM with a key derived by PBKDF2/SHA-256 from a built-in passphrase, so values stay
 * readable after a restart. This is local obfuscation, not protection against someone who has
 * the code. The output is Base64 of a random 12-byte IV followed by the cipher text.
 */
public class Crypto {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final char[] PASSPHRASE = "telmerex-transport-settings".toCharArray();
    private static final byte[] SALT = "telmerex.crypto.v1".getBytes(StandardCharsets.UTF_8);
    private static final int ITERATIONS = 65536;
    private static final int KEY_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    private static volatile SecretKey key;

    /**
     * @param value the text to encrypt; null is treated as an empty string
     * @return the Base64 encoded IV and cipher text
     */
    public String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            String plain = value == null ? "" : value;
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(
                    ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            // AES-GCM and PBKDF2WithHmacSHA256 are required in every Java 8+ runtime
            throw new IllegalStateException("Unable to encrypt value", e);
        }
    }

    /**
     * @param value a value returned by {@link #encrypt(String)}
     * @return the original text
     * @throws GeneralSecurityException when the value is not valid encrypted text
     */
    public String decrypt(String value) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(value);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new GeneralSecurityException("Value is not Base64 encoded", e);
        }
        if (data.length < IV_LENGTH + TAG_BITS / 8) {
            throw new GeneralSecurityException("Value is too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKey getKey() throws GeneralSecurityException {
        SecretKey result = key;
        if (result == null) {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] encoded = factory.generateSecret(new PBEKeySpec(PASSPHRASE, SALT, ITERATIONS, KEY_BITS)).getEncoded();
            result = new SecretKeySpec(encoded, "AES");
            key = result;
        }
        return result;
    }
}
