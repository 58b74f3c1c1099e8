/*
 * Exercises the source layer: URL template expansion, JSON path lookup, the three API response
 * formats against a local TestServer, priority merging in ProfileResolver, and loadlists built by
 * ProfileSourceFactory from parsed config. The network tests open a TestServer per test and close
 * it with try-with-resources. The source helper builds in-memory ProfileSource instances that fail
 * with an IOException, so merging is checked without any server.
 */
package com.norvilio.core.source;

import com.norvilio.core.config.ApiFormat;
import com.norvilio.core.config.ConfigLoader;
import com.norvilio.core.config.SkinConfig;
import com.norvilio.core.config.SourceConfig;
import com.norvilio.core.config.SourceType;
import com.norvilio.core.http.AssetStore;
import com.norvilio.core.http.DiskCache;
import com.norvilio.core.http.HttpClient;
import com.norvilio.core.resolve.GameIdentity;
import com.norvilio.core.resolve.UserProfile;
import com.norvilio.core.skin.SkinModel;
import com.norvilio.core.testing.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SourcesTest {

    private static final UUID ID = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");

    @Test
    void urlTemplatesExpandAndNeedAUuidWhenTheyNameOne() {
        GameIdentity id = new GameIdentity("A B+C", ID);
        // The nickname is percent-encoded, with space becoming %20 and plus becoming %2B. {uuid}
        // gives the 32 hex digits without dashes and {uuid_dashed} gives the dashed form. An
        // unknown placeholder such as {other} is left as written.
        assertEquals("x/A%20B%2BC/123e4567e89b12d3a456426614174000/123e4567-e89b-12d3-a456-426614174000/{other}",
                UrlTemplate.expand("x/{nickname}/{uuid}/{uuid_dashed}/{other}", id));
        // GameIdentity.of carries only a nickname, so a template naming {uuid} cannot be filled
        // and expand returns null, while a nickname-only template still expands.
        assertNull(UrlTemplate.expand("x/{uuid}", GameIdentity.of("Alice")));
        assertEquals("x/Alice", UrlTemplate.expand("x/{nickname}", GameIdentity.of("Alice")));
    }

    @Test
    void jsonPathsReadKeysAndIndicesAndGiveNullOtherwise() {
        // Paths are dot-separated keys with [n] indices, which can chain as in data[1][1].
        // Primitive leaves come back as strings, so the number 7 reads as "7".
        JsonObject root = new JsonParser().parse(
                "{\"textures\":{\"skin\":{\"url\":\"u\"}},\"data\":[{\"skin\":\"s\"},[1,2]],\"n\":7}").getAsJsonObject();
        assertEquals("u", JsonPath.getString(root, "textures.skin.url"));
        assertEquals("s", JsonPath.getString(root, "data[0].skin"));
        assertEquals("2", JsonPath.getString(root, "data[1][1]"));
        assertEquals("7", JsonPath.getString(root, "n"));
        // These cases return null: a path ending on an object, an index past the array end, a
        // non-numeric index and a missing key.
        assertNull(JsonPath.getString(root, "textures.skin"));
        assertNull(JsonPath.getString(root, "data[5].skin"));
        assertNull(JsonPath.getString(root, "data[x]"));
        assertNull(JsonPath.getString(root, "missing.url"));
    }

    @Test
    void apiFormatsJsonTextAndRedirect() throws Exception {
        try (TestServer server = new TestServer()) {
            server.put("/json/Alice", "{\"data\":[{\"skin\":\"http://s/a.png\",\"cape\":\"http://c/a.png\"}]}")
                    .put("/text/Alice", "  http://s/text.png\n");
            HttpClient http = new HttpClient("UA");
            GameIdentity alice = GameIdentity.of("Alice");

            // The model path names a key the response lacks, and the test expects the configured
            // modelName "slim" to give SLIM.
            UserProfile json = new ApiSource(SourceConfig.builder("j").type(SourceType.API).modelName("slim")
                    .apiUrl(server.url("/json/{nickname}")).jsonPath("skin", "data[0].skin")
                    .jsonPath("cape", "data[0].cape").jsonPath("model", "data[0].model").build(), http).resolve(alice);
            assertEquals("http://s/a.png", json.skinUrl());
            assertEquals("http://c/a.png", json.capeUrl());
            assertEquals(SkinModel.SLIM, json.model());

            // TEXT format takes the whole body as the skin URL, with the leading spaces and
            // trailing newline trimmed.
            UserProfile text = new ApiSource(SourceConfig.builder("t").type(SourceType.API).apiFormat(ApiFormat.TEXT)
                    .apiUrl(server.url("/text/{nickname}")).build(), http).resolve(alice);
            assertEquals("http://s/text.png", text.skinUrl());

            // REDIRECT format uses the expanded API URL itself as the skin URL. The zero hit count
            // shows resolve sent no request there, and the server holds no body for that path.
            UserProfile redirect = new ApiSource(SourceConfig.builder("r").type(SourceType.API)
                    .apiFormat(ApiFormat.REDIRECT).apiUrl(server.url("/redirect/{nickname}")).build(), http).resolve(alice);
            assertEquals(server.url("/redirect/Alice"), redirect.skinUrl());
            assertEquals(0, server.hits("/redirect/Alice"));
        }
    }

    @Test
    void sourcesAreAskedByPriorityEachFillingGapsAndFailuresAreSkipped() {
        // Sources are passed out of priority order, and the expected values trace lower numbers
        // being asked first. Priority 0 throws and is skipped, 10 fills the skin and WIDE, and 20
        // adds the cape. Priority 30 adds only the elytra, because its skin, cape and model slots
        // are already filled.
        ProfileSource failing = source(0, null);
        ProfileSource capeOnly = source(20, new UserProfile(null, "cape-20", null, null));
        ProfileSource full = source(10, new UserProfile("skin-10", null, null, SkinModel.WIDE));
        ProfileSource later = source(30, new UserProfile("skin-30", "cape-30", "elytra-30", SkinModel.SLIM));
        UserProfile p = new ProfileResolver(Arrays.asList(later, capeOnly, failing, full)).resolve(GameIdentity.of("x"));
        assertEquals("skin-10", p.skinUrl());
        assertEquals("cape-20", p.capeUrl());
        assertEquals("elytra-30", p.elytraUrl());
        assertEquals(SkinModel.WIDE, p.model());
    }

    @Test
    void remoteLoadlistJoinsTheLocalOneAndAnUnreachableOneLeavesItInForce(@TempDir File dir) throws Exception {
        try (TestServer server = new TestServer()) {
            server.put("/list.json", "[{\"priority\":1,\"skin\":\"" + server.url("/skins/{nickname}.png") + "\"}]");
            HttpClient http = new HttpClient("UA");
            // AssetStore gets a zero TTL and a disk cache in the JUnit temp dir. The assertions
            // compare URLs only.
            AssetStore assets = new AssetStore(http, new DiskCache(dir), 0, System::currentTimeMillis);
            GameIdentity alice = GameIdentity.of("Alice");
            // A config with only loadlistUrl resolves through the fetched list, whose priority-1
            // entry expands to the server's /skins/Alice.png.
            SkinConfig remote = ConfigLoader.parse("{\"loadlistUrl\":\"" + server.url("/list.json") + "\"}");
            assertEquals(server.url("/skins/Alice.png"),
                    new ProfileResolver(ProfileSourceFactory.build(remote, assets, http)).resolve(alice).skinUrl());
            // /gone.json has no registered body, so the server answers 404, and the inline
            // loadlist entry still resolves Alice.
            SkinConfig unreachable = ConfigLoader.parse("{\"loadlistUrl\":\"" + server.url("/gone.json")
                    + "\",\"loadlist\":[{\"skin\":\"http://local/{nickname}.png\"}]}");
            assertEquals("http://local/Alice.png",
                    new ProfileResolver(ProfileSourceFactory.build(unreachable, assets, http)).resolve(alice).skinUrl());
        }
    }

    /** A source answering {@code profile}, or failing when it is null. */
    private static ProfileSource source(int priority, UserProfile profile) {
        return new ProfileSource() {
            @Override
            public String name() {
                return "s" + priority;
            }

            @Override
            public int priority() {
                return priority;
            }

            @Override
            public UserProfile resolve(GameIdentity id) throws Exception {
                // Throwing a checked IOException exercises the resolver's path for skipping a
                // failed source.
                if (profile == null) {
                    throw new java.io.IOException("down");
                }
                return profile;
            }
        };
    }
}
