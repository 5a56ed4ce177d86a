// Stands in for the analytics SDK's tracking server (GET <base>/load, gzip POST <base>/event), on loopback.
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers with what its data file holds: "load" for /load, "event" (attribution and deferred link)
 * for /event. A request whose X-TRACKER-DIGEST is not the one RequestSigner makes with the file's
 * "secret" gets 403. Each request is appended to the received file as one line: method, path,
 * status and, for /event, the gunzipped JSON body.
 */
public class TrackingServer {
    private final HttpServer server;
    private final JSONObject data;
    private final Path received;

    public TrackingServer(Path dataFile, Path received) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        this.received = received;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give Endpoints.setBaseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String kind = path.endsWith("/load") ? "load" : path.endsWith("/event") ? "event" : null;
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = kind == null ? 404 : 403;
        String json = "";
        String answer = "";
        try {
            if (kind != null && digest(exchange, body).equals(exchange.getRequestHeaders().getFirst("X-TRACKER-DIGEST"))) {
                if (kind.equals("event")) {
                    json = new JSONObject(new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(),
                            StandardCharsets.UTF_8)).toString();
                }
                answer = data.getJSONObject(kind).toString();
                status = 200;
            }
        } catch (Exception e) {
            status = 400;
        }
        Files.write(received, (exchange.getRequestMethod() + " " + path + " " + status + " " + json + "\n")
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** sha256 hex of the X-TRACKER-* values (sorted by name, digest left out), the body and the secret. */
    private String digest(HttpExchange exchange, byte[] body) throws Exception {
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey().toUpperCase(Locale.ROOT);
            if (name.startsWith("X-TRACKER-") && !name.equals("X-TRACKER-DIGEST")) {
                headers.put(name, header.getValue().get(0));
            }
        }
        ByteArrayOutputStream source = new ByteArrayOutputStream();
        source.write(String.join("", headers.values()).getBytes());
        source.write(body);
        source.write(data.getString("secret").getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(source.toByteArray())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
