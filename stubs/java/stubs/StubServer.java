// Stand-in for the app's API server and for the post pages with their media (JDK only). It answers
// from the data folder beside it (stubs/data): updates.properties (per package: versionCode,
// updateMessage, forceUpdate, isNewApp, newAppName, newAppLink, appname), config.properties (the remote
// config values) and posts/<code>/ (one folder per post, its media files). Ids sent to /insertid are
// recorded in insertedIds.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StubServer {
    private final File dataDir;
    private final HttpServer server;
    public final List<String> insertedIds = new ArrayList<>();

    public StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/updatecheck", this::updateCheck);
        server.createContext("/insertid", this::insertId);
        server.createContext("/config", this::config);
        server.createContext("/p/", this::postPage);
        server.createContext("/media/", this::media);
        server.start();
    }

    /** The base address, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Properties load(String name) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, name))) {
            properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void updateCheck(HttpExchange exchange) throws IOException {
        String pkg = query(exchange.getRequestURI().getRawQuery()).get("package");
        Properties updates = load("updates.properties");
        if (pkg == null || updates.getProperty(pkg + ".versionCode") == null) {
            sendJson(exchange, "{\"error\":true}");
            return;
        }
        StringBuilder check = new StringBuilder();
        for (String key : Arrays.asList("versionCode", "forceUpdate", "isNewApp")) {
            check.append(quote(key)).append(':').append(Integer.parseInt(updates.getProperty(pkg + "." + key, "0").trim())).append(',');
        }
        for (String key : Arrays.asList("updateMessage", "appname", "newAppName", "newAppLink")) {
            check.append(quote(key)).append(':').append(quote(updates.getProperty(pkg + "." + key, ""))).append(',');
        }
        check.setLength(check.length() - 1);
        sendJson(exchange, "{\"error\":false,\"check\":{" + check + "}}");
    }

    private void insertId(HttpExchange exchange) throws IOException {
        Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        synchronized (insertedIds) {
            insertedIds.add(form.get("token") + " " + form.get("android_id") + " " + form.get("device_info"));
        }
        sendJson(exchange, "{\"error\":false}");
    }

    private void config(HttpExchange exchange) throws IOException {
        if (!new File(dataDir, "config.properties").exists()) {
            notFound(exchange);
            return;
        }
        Properties config = load("config.properties");
        StringBuilder json = new StringBuilder("{");
        for (String key : config.stringPropertyNames()) {
            if (json.length() > 1) json.append(',');
            json.append(quote(key)).append(':').append(quote(config.getProperty(key)));
        }
        sendJson(exchange, json.append('}').toString());
    }

    /** /p/<code>/: a page whose script lists the post's files as display_url (images) or video_url. */
    private void postPage(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring(3).replace("/", "");
        File[] files = new File(dataDir, "posts/" + code).listFiles();
        if (code.isEmpty() || files == null || files.length == 0) {
            notFound(exchange);
            return;
        }
        Arrays.sort(files);
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/" + code + "/";
        StringBuilder items = new StringBuilder();
        for (File file : files) {
            String key = file.getName().matches("(?i).*\\.(jpg|jpeg|png|gif|webp)") ? "display_url" : "video_url";
            if (items.length() > 0) items.append(',');
            items.append("{").append(quote(key)).append(':').append(quote(host + file.getName())).append('}');
        }
        String page = "<html><head><title>Post " + code + "</title></head><body><script>window.post={\"media\":["
                + items + "]};</script></body></html>";
        send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, "posts/" + exchange.getRequestURI().getPath().substring(7));
        if (!file.isFile()) {
            notFound(exchange);
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
