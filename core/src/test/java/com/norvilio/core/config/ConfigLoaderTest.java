/*
 * Checks that ConfigLoader.parse and parseLoadlist fall back to defaults instead of failing on bad
 * input. Whole documents that are null, empty, malformed or not an object yield an empty loadlist
 * and the default TTL. Single fields of the wrong type keep their default values. A loadlist may
 * arrive either as a bare array or inside an object.
 */
package com.norvilio.core.config;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigLoaderTest {

    @Test
    void brokenDocumentsAndWrongValuesFallBackToDefaults() {
        // The inputs are null, empty text, malformed JSON, a top-level array and a top-level
        // string, and each is expected to parse to a config rather than throw.
        for (String json : new String[] {null, "", "{not json", "[1,2]", "\"text\""}) {
            SkinConfig c = ConfigLoader.parse(json);
            // String.valueOf turns the null case into the text "null" for the failure message.
            assertTrue(c.loadlist().isEmpty(), String.valueOf(json));
            assertEquals(90, c.cacheTtlSeconds());
        }
        // Each field here has the wrong type or is blank: "abc" for the TTL keeps 90, the string
        // "256" is still read as a number, an object for enableCape is expected to give true, and
        // a blank loadlistUrl reads as null.
        SkinConfig c = ConfigLoader.parse("{\"cacheTtlSeconds\":\"abc\",\"hdMaxResolution\":\"256\","
                + "\"enableCape\":{},\"loadlistUrl\":\"  \",\"loadlist\":[1,null,{\"type\":\"API\"}]}");
        assertEquals(90, c.cacheTtlSeconds());
        assertEquals(256, c.hdMaxResolution());
        assertTrue(c.enableCape());
        assertNull(c.loadlistUrl());
        // Of the three loadlist entries only the object survives, and the number and the null are
        // skipped; it is then filled with name "source", priority 100, JSON format and the default
        // skin path.
        assertEquals(1, c.loadlist().size());
        SourceConfig api = c.loadlist().get(0);
        assertEquals(SourceType.API, api.type());
        assertEquals("source", api.name());
        assertEquals(100, api.priority());
        assertEquals(ApiFormat.JSON, api.apiFormat());
        assertEquals("textures.skin.url", api.jsonPaths().get("skin"));
    }

    @Test
    void defaultDocumentParsesToTheDefaults() {
        // The built-in default document must parse to the same values SkinConfig.defaults() holds,
        // with an empty loadlist, elytra off and no loadlist URL.
        SkinConfig parsed = ConfigLoader.parse(ConfigLoader.defaultConfigJson());
        SkinConfig defaults = SkinConfig.defaults();
        assertTrue(parsed.loadlist().isEmpty());
        assertEquals(defaults.enableSkin(), parsed.enableSkin());
        assertEquals(defaults.enableCape(), parsed.enableCape());
        assertFalse(parsed.enableElytra());
        assertEquals(defaults.enableAnimation(), parsed.enableAnimation());
        assertEquals(defaults.cacheTtlSeconds(), parsed.cacheTtlSeconds());
        assertEquals(defaults.assetCacheDays(), parsed.assetCacheDays());
        assertEquals(defaults.hdMaxResolution(), parsed.hdMaxResolution());
        assertEquals(defaults.userAgent(), parsed.userAgent());
        assertNull(parsed.loadlistUrl());
    }

    @Test
    void loadlistDocumentIsABareArrayOrAnObject() {
        // The type and format are given in other letter case ("api", "Text") yet map to the enums;
        // the cape path is an object rather than a string, so the default cape path stands while
        // the given skin path is kept.
        String source = "{\"name\":\"m\",\"type\":\"api\",\"format\":\"Text\",\"priority\":5,"
                + "\"json\":{\"skin\":\"data[0].skin\",\"cape\":{}}}";
        List<SourceConfig> bare = ConfigLoader.parseLoadlist("[" + source + "]");
        List<SourceConfig> wrapped = ConfigLoader.parseLoadlist("{\"loadlist\":[" + source + "]}");
        for (List<SourceConfig> list : Arrays.asList(bare, wrapped)) {
            assertEquals(1, list.size());
            assertEquals(ApiFormat.TEXT, list.get(0).apiFormat());
            assertEquals(5, list.get(0).priority());
            assertEquals("data[0].skin", list.get(0).jsonPaths().get("skin"));
            assertEquals("textures.cape.url", list.get(0).jsonPaths().get("cape"));
        }
        // Malformed JSON and a bare number both give an empty list, not an exception.
        assertTrue(ConfigLoader.parseLoadlist("{broken").isEmpty());
        assertTrue(ConfigLoader.parseLoadlist("42").isEmpty());
    }
}
