// Stand-in for the app's stats server: a small HTTP server that takes the form posts of
// NotepadActivity.sendStats2 at /stats, keeps them and appends each as a line to a log file.
// Start: java stubs/statsserver/StatsServer.java [port] [log file]   (GET /stats lists what came in)
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatsServer {
    final HttpServer server;
    final Path log;
    final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    public StatsServer(int port, Path log) throws IOException {
        this.log = log;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/stats", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The posts taken so far, each as its form fields.
     */
    public List<Map<String, String>> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            received.add(fields);
            Files.writeString(log, fields + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            answer = "ok".getBytes(StandardCharsets.UTF_8);
        } else {
            answer = Files.exists(log) ? Files.readAllBytes(log) : new byte[0];
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path log = Paths.get(args.length > 1 ? args[1] : "stats.log");
        StatsServer server = new StatsServer(port, log);
        System.out.println("Stats server on http://localhost:" + server.port() + "/stats, storing in " + log.toAbsolutePath());
    }
}
