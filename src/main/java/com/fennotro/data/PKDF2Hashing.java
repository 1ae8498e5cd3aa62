/*
 * Derives a 256-bit PBKDF2 key from the JSON text with 1000 rounds and returns it as 64 lowercase
 * hex characters, or an empty string on failure.
 */
package com.fennotro.data;

import com.fennotro.BuildConfig;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 (HMAC-SHA256) hash of a request payload, salted with the API key; the server
 * recomputes it to check the payload.
 */
public class PKDF2Hashing {
    /**
     * The rounds, key length and salt must match what the server uses, or every hash check fails.
     */
    private static final int ITERATIONS = 1000;
    private static final int KEY_LENGTH = 256;

    public static String generateHash(String data) {
        try {
            PBEKeySpec spec = new PBEKeySpec(data.toCharArray(), BuildConfig.API_KEY.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_LENGTH);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x prints a Byte unsigned: -1 gives 'ff' and 10 gives '0a'.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
