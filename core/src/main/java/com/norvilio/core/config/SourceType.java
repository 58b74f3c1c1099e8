/*
 * Only "api", trimmed and case-insensitive, maps to API; null or any other name maps to DIRECT.
 */
package com.norvilio.core.config;

import java.util.Locale;

/** Source kind. */
public enum SourceType {
    DIRECT,
    API;

    public static SourceType fromName(String name) {
        if (name == null) {
            return DIRECT;
        }
        return name.trim().toLowerCase(Locale.ROOT).equals("api") ? API : DIRECT;
    }
}
