/*
 * Turns config and loadlist JSON text into immutable config objects, never throwing on bad input.
 * The main entry point, parse, reads each global key through small typed getters that fall back
 * when a key is absent, is JSON null, or is an object or array. It then hands the loadlist array
 * to parseSources, which builds one SourceConfig per object entry. The standalone loadlist text
 * takes the same per-source path. The fallback values in these getters match the SkinConfig and
 * SourceConfig builder defaults.
 */
package com.norvilio.core.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Parses the SkinsAndCapes JSON into a {@link SkinConfig} and provides the first-run default file. Pure transformation, no I/O. */
public final class ConfigLoader {

    /**
     * Parsing this text gives the same values as defaults(): the empty loadlistUrl becomes null,
     * and parse never reads _readme or _examples, so the example sources stay inactive.
     */
    private static final String DEFAULT_JSON = "{\n"
            + "  \"_readme\": \"SkinsAndCapes config. Add your skin/cape sources to 'loadlist'. Placeholders: "
            + "{nickname}, {uuid}, {uuid_dashed}. While 'loadlist' is empty the mod changes nothing and vanilla "
            + "skins are kept. See '_examples' for the two source shapes.\",\n"
            + "  \"enableSkin\": true,\n"
            + "  \"enableCape\": true,\n"
            + "  \"enableElytra\": false,\n"
            + "  \"enableAnimation\": true,\n"
            + "  \"cacheTtlSeconds\": 90,\n"
            + "  \"assetCacheDays\": 30,\n"
            + "  \"hdMaxResolution\": 512,\n"
            + "  \"userAgent\": \"SkinsAndCapes\",\n"
            + "  \"loadlistUrl\": \"\",\n"
            + "  \"loadlist\": [],\n"
            + "  \"_examples\": [\n"
            + "    {\n"
            + "      \"name\": \"DirectExample\",\n"
            + "      \"type\": \"direct\",\n"
            + "      \"priority\": 100,\n"
            + "      \"skin\": \"https://your-server.example/skins/{nickname}.png\",\n"
            + "      \"cape\": \"https://your-server.example/capes/{nickname}.png\",\n"
            + "      \"model\": \"auto\"\n"
            + "    },\n"
            + "    {\n"
            + "      \"name\": \"ApiExample\",\n"
            + "      \"type\": \"api\",\n"
            + "      \"priority\": 200,\n"
            + "      \"url\": \"https://your-server.example/api/profile/{nickname}\",\n"
            + "      \"format\": \"json\",\n"
            + "      \"json\": { \"skin\": \"textures.skin.url\", \"cape\": \"textures.cape.url\", "
            + "\"model\": \"textures.skin.model\" }\n"
            + "    }\n"
            + "  ]\n"
            + "}\n";

    private ConfigLoader() {
    }

    /** Parses a config document. Null or malformed input yields {@link SkinConfig#defaults()}. */
    public static SkinConfig parse(String json) {
        // Blank or null text counts as a first run rather than an error.
        if (json == null || json.trim().isEmpty()) {
            return SkinConfig.defaults();
        }
        JsonElement rootEl;
        try {
            rootEl = new JsonParser().parse(json);
        } catch (RuntimeException e) {
            // Only this path logs; a valid non-object root, such as a bare array, falls back
            // silently on the next check.
            System.err.println("[skinsandcapes] The config is not valid JSON, using the defaults: " + e);
            return SkinConfig.defaults();
        }
        if (!rootEl.isJsonObject()) {
            return SkinConfig.defaults();
        }
        JsonObject root = rootEl.getAsJsonObject();

        SkinConfig.Builder b = SkinConfig.builder()
                .enableSkin(getBool(root, "enableSkin", true))
                .enableCape(getBool(root, "enableCape", true))
                .enableElytra(getBool(root, "enableElytra", false))
                .enableAnimation(getBool(root, "enableAnimation", true))
                .cacheTtlSeconds(getInt(root, "cacheTtlSeconds", 90))
                .assetCacheDays(getInt(root, "assetCacheDays", 30))
                .hdMaxResolution(getInt(root, "hdMaxResolution", 512))
                .userAgent(getString(root, "userAgent", "SkinsAndCapes"))
                .loadlistUrl(emptyToNull(getString(root, "loadlistUrl", null)));

        // Sources are added in document order and are not sorted by priority here; a missing or
        // non-array loadlist adds none.
        for (SourceConfig source : parseSources(root.get("loadlist"))) {
            b.addSource(source);
        }
        return b.build();
    }

    /** Parses a standalone loadlist document, a bare JSON array or an object carrying a {@code loadlist} key. */
    public static List<SourceConfig> parseLoadlist(String json) {
        // Unlike parse, malformed text here is not logged; every failure path returns a fresh
        // empty list.
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        JsonElement el;
        try {
            el = new JsonParser().parse(json);
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
        if (el.isJsonArray()) {
            return parseSources(el);
        }
        if (el.isJsonObject()) {
            return parseSources(el.getAsJsonObject().get("loadlist"));
        }
        return new ArrayList<>();
    }

    /** Parses a {@code loadlist} JSON array into its {@link SourceConfig}s. Null or non-array yields an empty list. */
    private static List<SourceConfig> parseSources(JsonElement listEl) {
        List<SourceConfig> out = new ArrayList<>();
        if (listEl == null || !listEl.isJsonArray()) {
            return out;
        }
        JsonArray array = listEl.getAsJsonArray();
        for (JsonElement el : array) {
            // Non-object entries, such as strings or nested arrays, are skipped without a message.
            if (el.isJsonObject()) {
                out.add(parseSource(el.getAsJsonObject()));
            }
        }
        return out;
    }

    private static SourceConfig parseSource(JsonObject o) {
        // The json mapping is used only when it is an object; otherwise every path below takes its
        // built-in default.
        JsonObject jsonMap = o.has("json") && o.get("json").isJsonObject() ? o.getAsJsonObject("json") : null;
        return SourceConfig.builder(getString(o, "name", "source"))
                .type(SourceType.fromName(getString(o, "type", "direct")))
                .priority(getInt(o, "priority", 100))
                .skinTemplate(getString(o, "skin", null))
                .capeTemplate(getString(o, "cape", null))
                .elytraTemplate(getString(o, "elytra", null))
                .modelName(getString(o, "model", null))
                .apiUrl(getString(o, "url", null))
                .apiFormat(ApiFormat.fromName(getString(o, "format", "json")))
                .jsonPath("skin", pathOr(jsonMap, "skin", "textures.skin.url"))
                .jsonPath("cape", pathOr(jsonMap, "cape", "textures.cape.url"))
                .jsonPath("elytra", pathOr(jsonMap, "elytra", "textures.elytra.url"))
                .jsonPath("model", pathOr(jsonMap, "model", "textures.skin.model"))
                .build();
    }

    /** The pretty-printed default config for a first run. */
    public static String defaultConfigJson() {
        return DEFAULT_JSON;
    }

    private static String pathOr(JsonObject jsonMap, String key, String fallback) {
        // A nested object or array under a key is ignored in favour of the fallback; a number is
        // used as its text form.
        return jsonMap != null && jsonMap.has(key) && jsonMap.get(key).isJsonPrimitive()
                ? jsonMap.get(key).getAsString() : fallback;
    }

    private static String emptyToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value;
    }

    private static boolean getBool(JsonObject o, String key, boolean fallback) {
        // A JSON null value is not a primitive, so "enableCape": null keeps the fallback.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsBoolean() : fallback;
    }

    private static int getInt(JsonObject o, String key, int fallback) {
        try {
            // A non-numeric primitive throws NumberFormatException, which is caught below, so
            // "cacheTtlSeconds": "ninety" yields 90.
            return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String getString(JsonObject o, String key, String fallback) {
        // Numbers and booleans are accepted and returned as their text, so "userAgent": 5 yields
        // "5".
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : fallback;
    }
}
