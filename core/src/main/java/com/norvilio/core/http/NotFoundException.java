package com.norvilio.core.http;

import java.io.IOException;

/**
 * Signals that the server answered and the resource doesn't exist (HTTP 404) — a definitive answer,
 * not a connectivity failure, so {@link AssetStore} surfaces it instead of serving a stale cached copy.
 */
public final class NotFoundException extends IOException {

    /**
     * Thrown for a 404 response: the server answered, and the resource doesn't exist.
     */
    public NotFoundException(String url) {
        // As an IOException it passes through load's throws clause. Callers that need the
        // distinction must catch it first.
        super("404 Not Found: " + url);
    }
}
