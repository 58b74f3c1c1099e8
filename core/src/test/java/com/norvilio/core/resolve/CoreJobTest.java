/*
 * Joins config parsing, HttpClient, AssetStore over a DiskCache, a ProfileResolver over the
 * sources built from the loadlist, and SkinService on a TestPlatform, then resolves one player
 * against a local TestServer. A direct source with URL templates is expected to fetch the skin by
 * nickname and the cape by UUID. It should detect the slim model and create two textures.
 */
package com.norvilio.core.resolve;

import com.norvilio.core.config.ConfigLoader;
import com.norvilio.core.config.SkinConfig;
import com.norvilio.core.http.AssetStore;
import com.norvilio.core.http.DiskCache;
import com.norvilio.core.http.HttpClient;
import com.norvilio.core.platform.ResolvedSkin;
import com.norvilio.core.skin.SkinEra;
import com.norvilio.core.skin.SkinModel;
import com.norvilio.core.source.ProfileResolver;
import com.norvilio.core.source.ProfileSourceFactory;
import com.norvilio.core.testing.TestImages;
import com.norvilio.core.testing.TestPlatform;
import com.norvilio.core.testing.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The core job end to end, joined as the entry classes join it. */
class CoreJobTest {

    @Test
    void directSourceReplacesSkinAndCapeWithDetectedModel(@TempDir File dir) throws Exception {
        UUID uuid = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
        try (TestServer server = new TestServer()) {
            // The cape path holds the UUID's 32 hex digits without dashes, so {uuid} is expected
            // to expand to that form, while {nickname} takes the name as given.
            server.put("/skins/Alice.png", TestImages.png(TestImages.skin(true)))
                    .put("/capes/123e4567e89b12d3a456426614174000.png",
                            TestImages.png(TestImages.filled(64, 32, TestImages.RED)));
            SkinConfig config = ConfigLoader.parse("{\"userAgent\":\"UA-test\",\"loadlist\":[{\"type\":\"direct\","
                    + "\"skin\":\"" + server.url("/skins/{nickname}.png") + "\","
                    + "\"cape\":\"" + server.url("/capes/{uuid}.png") + "\"}]}");
            HttpClient http = new HttpClient(config.userAgent());
            // The config gives the TTL in seconds, and multiplying by 1000L turns it into the
            // milliseconds AssetStore takes.
            AssetStore assets = new AssetStore(http, new DiskCache(new File(dir, "cache")),
                    config.cacheTtlSeconds() * 1000L, System::currentTimeMillis);
            ProfileResolver resolver = new ProfileResolver(ProfileSourceFactory.build(config.loadlist(), http));
            TestPlatform platform = new TestPlatform();
            // Runnable::run as the executor does the work on the calling thread, so request has
            // finished by the time resolved is read.
            SkinService service = new SkinService(platform, config, resolver, assets, Runnable::run, SkinEra.MODERN);

            GameIdentity alice = new GameIdentity("Alice", uuid);
            // Nothing is resolved before the first request.
            assertNull(service.resolved(alice));
            service.request(alice);
            ResolvedSkin resolved = service.resolved(alice);

            assertTrue(resolved.hasSkin());
            assertTrue(resolved.hasCape());
            assertFalse(resolved.hasElytra());
            assertEquals(SkinModel.SLIM, resolved.model());
            // Only the skin and cape become textures, with the cape created second.
            assertEquals(2, platform.created.size());
            TestPlatform.Texture cape = platform.created.get(1);
            assertEquals(TestImages.RED, cape.argb[0]);
            // The label is expected to be 40 lowercase hex digits, the form Sha1Hash.hex produces.
            assertTrue(cape.label.matches("[0-9a-f]{40}"));
            // Both fetches carried the User-Agent taken from the config.
            assertEquals(2, server.requests.stream().filter(r -> r.endsWith(" UA-test")).count());
        }
    }
}
