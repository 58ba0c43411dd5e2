package com.galtenor.kxqp;

import com.galtenor.kxqp.gs.util.NetUtils;
import com.sun.net.httpserver.HttpServer;

import okhttp3.Interceptor;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// The tests' local HTTP server on the loopback address: each path (and what lies under it) answers its JSON
// with 200; the URL-decoded body of every request is kept under the path it was sent to. As a @Rule it stops
// after each test.
public final class LocalServer extends ExternalResource {
    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, List<String>> requests = new ConcurrentHashMap<>();
    private static volatile String communityHost;
    // the community clients are built once and keep the interceptors set before then
    private static final Interceptor TO_COMMUNITY_HOST = chain -> chain.proceed(chain.request().newBuilder().url(
            chain.request().url().toString().replace("https://api.community.example/", communityHost)).build());

    public LocalServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.start();
    }

    // answering a path again replaces its answer
    public LocalServer answer(String path, String json) {
        if (answers.put(path, json) == null) {
            server.createContext(path, exchange -> {
                requests(exchange.getRequestURI().getPath()).add(URLDecoder.decode(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
                byte[] bytes = answers.get(path).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
        }
        return this;
    }

    public List<String> requests(String path) {
        return requests.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    // the body of the path's latest request, or null
    public String last(String path) {
        List<String> list = requests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // the community host's requests come to this server
    public void serveCommunityHost() {
        communityHost = url();
        NetUtils.setInterceptor(TO_COMMUNITY_HOST);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    protected void after() {
        stop();
    }
}
