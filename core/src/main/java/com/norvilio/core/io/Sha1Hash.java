package com.norvilio.core.io;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Lowercase hex SHA-1 of a string, used for cache file names and texture names. */
public final class Sha1Hash {

    private Sha1Hash() {
    }

    /** The 40-character lowercase hex SHA-1 of the UTF-8 bytes of {@code text}. */
    public static String hex(String text) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1.
            throw new IllegalStateException(e);
        }
        StringBuilder out = new StringBuilder(40);
        for (byte b : digest) {
            out.append(Character.forDigit(b >> 4 & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return out.toString();
    }
}
