/*
 * Serves HTTP on a free loopback port for the tests: a GET answers the bytes put for its path, or
 * a 404 when none were put, and a POST is recorded as its path, a newline and its UTF-8 body and
 * answered with "OK". Tests fill files through put or the map itself and read posts while requests
 * are handled on the server's own threads, so both collections are concurrent. Port 0 lets the
 * system pick the port, which is read back after start.
 */
package com.evmeren.rxjh;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The tests' own game servers: GET answers the put file or 404, POST bodies are kept. */
class LoopbackServer {
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final List<String> posts = new CopyOnWriteArrayList<>();
    final int port;
    private final HttpServer server;

    LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = files.get(path);
            if ("POST".equals(ex.getRequestMethod())) {
                posts.add(path + "\n" + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
                body = "OK".getBytes();
            }
            // A length of -1 sends the 404 with no body; otherwise the exact byte count is sent
            // before the body.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    void put(String path, String text) {
        files.put(path, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    void stop() {
        server.stop(0);
    }
}
