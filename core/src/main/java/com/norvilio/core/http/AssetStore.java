package com.norvilio.core.http;

import java.io.IOException;
import java.util.function.LongSupplier;

/**
 * Disk-cached asset fetcher: returns bytes by URL, fetching over HTTP and writing a local copy on
 * first use so later calls are served locally and work offline. One code path:
 *
 * <ul>
 *   <li><b>Cached and fresh</b> — return the local copy, no network.</li>
 *   <li><b>Cache miss / stale</b> — fetch, write the file, return it. A definitive 404 propagates
 *       as {@link NotFoundException} (no stale copy is served) — that absence is a real answer, not
 *       an outage.</li>
 *   <li><b>Fetch fails / offline</b> — serve a stale local copy if one exists, else throw.</li>
 * </ul>
 *
 * Freshness is TTL-based: a copy older than {@code ttlMillis} is re-validated on next use; within
 * TTL it's served locally.
 */
public final class AssetStore implements AssetLoader {

    private final HttpClient http;
    private final DiskCache cache;
    private final long ttlMillis;
    private final LongSupplier clock;

    /**
     * @param http      the HTTP client used to fetch assets
     * @param cache     the disk cache where assets are stored
     * @param ttlMillis how long, in milliseconds, a cached copy is considered fresh
     * @param clock     the time source in milliseconds (injectable for tests)
     */
    public AssetStore(HttpClient http, DiskCache cache, long ttlMillis, LongSupplier clock) {
        this.http = http;
        this.cache = cache;
        this.ttlMillis = ttlMillis;
        this.clock = clock;
    }

    /**
     * Returns the bytes for {@code url}: the local copy when fresh, else a fresh fetch (cached),
     * else a stale copy on connectivity failure.
     *
     * @throws NotFoundException the server said it's gone (404) — an answer, never a stale fallback
     * @throws IOException       the asset could not be obtained and no cached copy exists
     */
    @Override
    public byte[] load(String url) throws IOException {
        // Read the clock once so the age check uses a single instant. The cache is read before any
        // network call so a stale copy is still on hand for the fallback below.
        final long now = clock.getAsLong();
        final byte[] cached = cache.read(url);
        // A missing entry has age Long.MAX_VALUE and is never fresh. An age exactly equal to
        // ttlMillis still counts as fresh; with ttlMillis 0 only a copy written in the same
        // millisecond skips the fetch.
        if (cached != null && cache.ageMillis(url, now) <= ttlMillis) {
            return cached; // fresh within TTL — no network
        }
        try {
            byte[] fetched = http.getBytes(url);
            // write never throws, so a failed cache write still returns the fetched bytes.
            cache.write(url, fetched);
            return fetched;
        } catch (NotFoundException e) {
            throw e; // 404 is a real answer — never mask it with a stale hit
        } catch (IOException e) {
            if (cached != null) {
                return cached; // offline / outage — serve the stale copy we have
            }
            throw e;
        }
    }
}
