/*
 * Serves fixed responses over HTTP on the loopback address and records every request. Tests
 * register bodies with put or bare statuses with status, build absolute URLs with url, and count
 * requests per path with hits. The maps and the request list are concurrent types because the
 * handler reads and appends to them while the test writes them.
 */
package com.norvilio.core.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A file server on 127.0.0.1 for tests: paths map to bodies or statuses; requests are recorded. */
public final class TestServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /** Each request as "path UserAgent". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url later reads back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // getPath excludes any query string, and a missing User-Agent header is recorded as
            // "null".
            requests.add(path + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = bodies.get(path);
            // An explicit status wins; otherwise the answer is 200 when a body exists and 404 when
            // none does.
            int status = statuses.getOrDefault(path, body == null ? 404 : 200);
            if (body == null || status != 200) {
                // A length of -1 tells HttpServer there is no body. So a non-200 status drops any
                // registered body, and status(path, 200) answers an empty 200.
                exchange.sendResponseHeaders(status, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public TestServer put(String path, byte[] body) {
        bodies.put(path, body);
        return this;
    }

    public TestServer put(String path, String body) {
        return put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers {@code status} with no body for {@code path}. */
    public TestServer status(String path, int status) {
        statuses.put(path, status);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public long hits(String path) {
        // The appended space keeps requests for /ab from counting as hits on /a.
        return requests.stream().filter(r -> r.startsWith(path + " ")).count();
    }

    @Override
    public void close() {
        // stop(0) returns without waiting for exchanges still in progress.
        server.stop(0);
    }
}
