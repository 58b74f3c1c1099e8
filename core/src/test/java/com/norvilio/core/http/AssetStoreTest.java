/*
 * Drives AssetStore against a local TestServer and a DiskCache in a temporary folder, with the
 * clock passed in as a supplier so the tests can move time. A cached copy younger than the TTL
 * must be returned without a request, and an older one must be fetched again. Network failures
 * fall back to the cached bytes, while a 404 propagates. DiskCache.prune must delete entries by
 * file age.
 */
package com.norvilio.core.http;

import com.norvilio.core.testing.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AssetStoreTest {

    private static final byte[] BODY = "skin".getBytes(StandardCharsets.UTF_8);

    @Test
    void freshCopyIsServedWithoutARequestAndStaleOneIsFetchedAgain(@TempDir File dir) throws Exception {
        AtomicLong clock = new AtomicLong(System.currentTimeMillis());
        try (TestServer server = new TestServer()) {
            server.put("/a.png", BODY);
            // The TTL is 90 000 ms. At +60 s the copy is 60 s old and is served from disk, so the
            // server sees one hit; at +120 s it is past the TTL and is fetched again.
            AssetStore store = new AssetStore(new HttpClient("UA-1"), new DiskCache(dir), 90_000, clock::get);
            assertArrayEquals(BODY, store.load(server.url("/a.png")));
            clock.addAndGet(60_000);
            assertArrayEquals(BODY, store.load(server.url("/a.png")));
            assertEquals(1, server.hits("/a.png"));
            clock.addAndGet(60_000);
            store.load(server.url("/a.png"));
            assertEquals(2, server.hits("/a.png"));
            // The server logs each request as its path and User-Agent, which shows the header
            // given to HttpClient was sent.
            assertEquals("/a.png UA-1", server.requests.get(0));
        }
    }

    @Test
    void offlineServesTheStaleCopyButA404IsNeverMasked(@TempDir File dir) throws Exception {
        DiskCache cache = new DiskCache(dir);
        String url;
        try (TestServer server = new TestServer()) {
            server.put("/a.png", BODY);
            url = server.url("/a.png");
            // A TTL of 0 with a clock at Long.MAX_VALUE makes every cached copy stale, so each
            // load goes to the network first.
            AssetStore store = new AssetStore(new HttpClient("UA"), cache, 0, () -> Long.MAX_VALUE);
            store.load(url);
            server.status("/a.png", 404);
            // A 404 surfaces as NotFoundException even with a copy on disk, whereas the 500 below
            // returns the cached bytes.
            assertThrows(NotFoundException.class, () -> store.load(url));
            server.status("/a.png", 500);
            assertArrayEquals(BODY, store.load(url));
        }
        // The server is closed by now, so the request fails and the stale copy is served; a URL
        // never cached has nothing to fall back on and throws.
        AssetStore offline = new AssetStore(new HttpClient("UA"), cache, 0, () -> Long.MAX_VALUE);
        assertArrayEquals(BODY, offline.load(url));
        assertThrows(IOException.class, () -> offline.load(url + "-never-cached"));
    }

    @Test
    void pruneRemovesEntriesOlderThanTheCutoff(@TempDir File dir) {
        DiskCache cache = new DiskCache(dir);
        cache.write("http://old", BODY);
        cache.write("http://new", BODY);
        long now = System.currentTimeMillis();
        // Backdates the old entry to 31 days, one day past the 30-day cutoff given to prune, which
        // must report exactly one removal.
        assertTrue(cache.fileFor("http://old").setLastModified(now - 31L * 86_400_000L));
        assertEquals(1, cache.prune(30L * 86_400_000L, now));
        assertFalse(cache.has("http://old"));
        assertArrayEquals(BODY, cache.read("http://new"));
    }
}
