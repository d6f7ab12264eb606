/*
 * Replacement for the app's servers (content API, stats probes, media address look-ups, playlists
 * and images), which can't be had here. It serves the files it is given from a folder, one
 * sub-folder per host (root/HOST/PATH, or root/HOST/PATH/QUERY where PATH is a folder), answers a look-up kept as PATH.302 with a redirect to the
 * address in that file, records every request it receives, and answers the stats hosts' probes
 * with "ok". Reached on 127.0.0.1:80 through the JVM's hosts file (stubs/hosts).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentServer {

    /** One request as received. */
    public static class Received {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }
    }

    private final File root;
    private final HttpServer server;
    public final List<Received> requests = new CopyOnWriteArrayList<>();

    public ContentServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The query strings of the probes sent to the given stats host, oldest first. */
    public List<String> probes(String host) {
        List<String> probes = new ArrayList<>();
        for (Received r : requests) {
            if (r.host.equals(host)) probes.add(r.query);
        }
        return probes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Received(exchange.getRequestMethod(), host, path, exchange.getRequestURI().getRawQuery(), body));

        File file = new File(new File(root, host), path);
        if (file.isDirectory() && exchange.getRequestURI().getRawQuery() != null) {
            file = new File(file, exchange.getRequestURI().getRawQuery());
        }
        File redirect = new File(file.getPath() + ".302");
        if (host.endsWith(".stats.example")) {
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (redirect.isFile()) {
            exchange.getResponseHeaders().add("Location", Files.readString(redirect.toPath()).trim());
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            send(exchange, 200, Files.readAllBytes(file.toPath()), contentType(file.getName()));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /** Fields of a query string or form body (a=1&b=2), decoded; null gives none. */
    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
