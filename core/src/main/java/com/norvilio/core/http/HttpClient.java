package com.norvilio.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET over {@link HttpURLConnection}, sending the configured User-Agent. A 404 throws
 * {@link NotFoundException}; any other failure, a non-2xx status included, throws an IOException.
 */
public final class HttpClient {

    private static final int TIMEOUT_MILLIS = 10_000;

    private final String userAgent;

    public HttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    /** The response body of a GET on {@code url}. */
    public byte[] getBytes(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestProperty("User-Agent", userAgent);
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new NotFoundException(url);
            }
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + ": " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** The response body of a GET on {@code url}, read as UTF-8. */
    public String getText(String url) throws IOException {
        return new String(getBytes(url), StandardCharsets.UTF_8);
    }
}
