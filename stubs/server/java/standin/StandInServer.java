// Stand-in for the app's backend API, which cannot be had here. An HTTP server on this machine
// that serves the paths of API.java under /api/ from standin/seed.json (Store does the work), a
// placeholder for every image link and the Remote Config template standin/remote_config.json.
// Tests start it in-process; main starts it on the port given and prints its base URL.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Store store;

    private StandInServer(HttpServer http) throws IOException {
        this.http = http;
        // the seed's links to "/img/..." and "/pdf/..." are on this server
        String seed = new String(resource("seed.json"), StandardCharsets.UTF_8)
                .replace("\"/img/", "\"" + baseUrl() + "img/").replace("\"/pdf/", "\"" + baseUrl() + "pdf/");
        this.store = new Store(gson.fromJson(seed, JsonObject.class), baseUrl(), resource("placeholder.jpg"),
                gson.fromJson(new String(resource("remote_config.json"), StandardCharsets.UTF_8), JsonObject.class));
    }

    private static byte[] resource(String name) throws IOException {
        return StandInServer.class.getResourceAsStream("/standin/" + name).readAllBytes();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StandInServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StandInServer server = new StandInServer(http);
            http.createContext("/api/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app's base URL for this server, e.g. "http://127.0.0.1:PORT/api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    /**
     * Paths whose next answer carries the given error status instead of 200, for tests of the app's error paths.
     * One map for the whole VM, kept in its properties, as each test sandbox loads this class anew.
     */
    @SuppressWarnings("unchecked")
    public static final Map<String, Integer> FAIL_NEXT = (Map<String, Integer>) System.getProperties()
            .computeIfAbsent("standin.fail_next", key -> new java.util.concurrent.ConcurrentHashMap<String, Integer>());

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readUrlEncoded(exchange.getRequestURI().getRawQuery(), fields);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                readMultipart(body, contentType, fields, files);
            } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                readUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            Integer failed = FAIL_NEXT.remove(path);
            status = failed != null ? failed : status;
            Object answer = failed != null ? Store.fail("Failed with status " + failed) : store.handle(exchange.getRequestMethod(), path, fields, files, token);
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "image/jpeg";
            } else if (answer == null) {
                status = 404;
                out = gson.toJson(Store.fail("No such path: " + path)).getBytes(StandardCharsets.UTF_8);
            } else {
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = gson.toJson(Store.fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static void readUrlEncoded(String text, Map<String, String> fields) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to fields, parts with a filename to files, both by their form name. */
    private static void readMultipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) return;
        // ISO-8859-1 maps bytes to chars one to one, so file bytes survive the split.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) continue;
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
