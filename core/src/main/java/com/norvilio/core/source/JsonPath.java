package com.norvilio.core.source;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Minimal JSON path reader covering what mirror APIs need: dot-separated object
 * keys plus array indexing, e.g. {@code textures.SKIN.url} or
 * {@code data[0].playerskin}. Anything more exotic (wildcards, filters, ...) is
 * out of scope and resolves to null.
 */
public final class JsonPath {
    private JsonPath() {}

    /**
     * Only primitives are returned. An object or array at the path gives null, and a number comes
     * back in its text form.
     */
    public static String getString(JsonObject root, String path) {
        JsonElement el = get(root, path);
        if (el == null || el.isJsonNull() || !el.isJsonPrimitive()) return null;
        return el.getAsString();
    }

    /** Returns the element at {@code path}, or null when any segment is missing. */
    public static JsonElement get(JsonObject root, String path) {
        if (root == null || path == null || path.isEmpty()) return null;
        JsonElement cur = root;
        // Keys that contain a dot cannot be addressed. An empty segment, as in "a..b", leaves cur
        // unchanged.
        for (String part : path.split("\\.")) {
            if (cur == null) return null;
            // a segment may carry a base key and any number of [index]
            // accessors, e.g. "data[1][0]"
            int br = part.indexOf('[');
            String key = br >= 0 ? part.substring(0, br) : part;
            if (!key.isEmpty()) {
                if (!cur.isJsonObject()) return null;
                cur = cur.getAsJsonObject().get(key);
            }
            if (br >= 0) {
                cur = resolveIndices(cur, part.substring(br));
            }
        }
        return cur;
    }

    /**
     * "[1][0]" splits on ']' into "[1" and "[0". A non-numeric index or text after the last
     * bracket gives null, "[]" is skipped, and negative or out-of-range indices give null.
     */
    private static JsonElement resolveIndices(JsonElement cur, String indices) {
        for (String idx : indices.split("]")) {
            String n = idx.startsWith("[") ? idx.substring(1) : idx;
            n = n.trim();
            if (n.isEmpty()) continue;
            int i;
            try {
                i = Integer.parseInt(n);
            } catch (NumberFormatException e) {
                return null;
            }
            if (cur == null || !cur.isJsonArray()) return null;
            JsonArray arr = cur.getAsJsonArray();
            if (i < 0 || i >= arr.size()) return null;
            cur = arr.get(i);
        }
        return cur;
    }
}
