// Stand-in for the app's book server (and the ad platform's plan host), which can't be had here.
// A small HTTP server on localhost answering the routes that BookRoutes, ReaderRoutes and AdPlanRoutes register.
// Tests and the start script run it in-process; the app finds it through the api_base_url string.
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BookServer {
    public static final int PORT = 18080;

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response error(int status) {
            return new Response(status, "text/plain", ("error " + status).getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Response handle(String path, Map<String, String> query, byte[] body) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static final String RUNNING = "bookserver.running";
    private static HttpServer server;

    private BookServer() {
    }

    public static synchronized void addRoute(String prefix, Route route) {
        ROUTES.put(prefix, route);
    }

    /** Starts the server once per process (kept in system properties, as each Robolectric sandbox reloads this class) */
    public static synchronized void start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (server != null && running == server) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        BookRoutes.register();
        AdPlanRoutes.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", BookServer::serve);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(RUNNING, server);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response = Response.error(404);
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            for (Map.Entry<String, Route> entry : ROUTES.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    Response answer = entry.getValue().handle(path.substring(entry.getKey().length()), query, body);
                    if (answer != null) {
                        response = answer;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            response = Response.error(500);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(response.body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readData(String name) throws IOException {
        try (InputStream in = BookServer.class.getResourceAsStream(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }
}
