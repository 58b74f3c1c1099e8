/*
 * Maps a source's format name to a response format, case-insensitively and ignoring surrounding
 * spaces, with null or any unrecognised name falling back to JSON.
 */
package com.norvilio.core.config;

import java.util.Locale;

/** Response format of an {@link SourceType#API} source. */
public enum ApiFormat {
    JSON,
    TEXT,
    REDIRECT;

    public static ApiFormat fromName(String name) {
        if (name == null) {
            return JSON;
        }
        switch (name.trim().toLowerCase(Locale.ROOT)) {
            case "text":
                return TEXT;
            case "redirect":
                return REDIRECT;
            case "json":
            default:
                return JSON;
        }
    }
}
