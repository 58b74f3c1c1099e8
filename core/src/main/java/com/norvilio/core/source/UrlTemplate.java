package com.norvilio.core.source;

import com.norvilio.core.resolve.GameIdentity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Expands URL templates against a {@link GameIdentity}, so loadlist endpoints
 * never need to encode URLs themselves.
 *
 * <p>Supported placeholders:
 * <ul>
 *   <li>{@code {nickname}} &mdash; URL-encoded player name</li>
 *   <li>{@code {uuid}} &mdash; undashed UUID, 32 lowercase hex</li>
 *   <li>{@code {uuid_dashed}} &mdash; dashed UUID</li>
 * </ul>
 * Unknown placeholders are passed through untouched.
 */
public final class UrlTemplate {
    public static final String NICKNAME = "{nickname}";
    public static final String UUID_NODASH = "{uuid}";
    public static final String UUID_DASHED = "{uuid_dashed}";

    private UrlTemplate() {}

    /**
     * True when either UUID form appears, which means expand returns null for an identity without
     * a UUID.
     */
    public static boolean requiresUuid(String template) {
        return template != null && (template.contains(UUID_NODASH) || template.contains(UUID_DASHED));
    }

    /**
     * @return the expanded URL, or null when the template needs a UUID that the
     *         identity does not carry (the entry cannot be queried for this player).
     */
    public static String expand(String template, GameIdentity id) {
        if (template == null) return null;
        String out = template;
        // URLEncoder turns '{' into %7B, so a nickname cannot introduce a UUID placeholder before
        // the next step.
        if (out.contains(NICKNAME)) out = out.replace(NICKNAME, encode(id.nickname()));
        if (out.contains(UUID_NODASH) || out.contains(UUID_DASHED)) {
            UUID u = id.uuid();
            if (u == null) return null; // unresolvable, skip this entry
            String dashed = u.toString();
            out = out.replace(UUID_DASHED, dashed);
            // UUID.toString is lowercase: 123e4567-e89b-12d3-a456-426614174000 becomes
            // 123e4567e89b12d3a456426614174000.
            out = out.replace(UUID_NODASH, dashed.replace("-", ""));
        }
        return out;
    }

    private static String encode(String s) {
        if (s == null) return "";
        // A literal '+' is already %2B, so only spaces change: "A B+C" becomes A%20B%2BC.
        try {
            // URLEncoder uses '+' for space; use %20 for a path-style encoding.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            return s;
        }
    }
}
