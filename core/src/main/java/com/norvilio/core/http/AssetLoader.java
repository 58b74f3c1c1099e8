package com.norvilio.core.http;

import java.io.IOException;

/**
 * Loads a remote asset's raw bytes by URL. {@link AssetStore} implements it.
 */
public interface AssetLoader {

    /**
     * Returns the bytes of the asset at {@code url}, fetching and caching as needed.
     *
     * @throws IOException if the asset can't be obtained (offline + not cached, or not found)
     */
    byte[] load(String url) throws IOException;
}
