// Stand-in for the online face service (access token and identity check), which can't be had here.
// It serves 127.0.0.1 only: a token for its one key pair, and for a check that carries one of its
// tokens and a photo, the score 100 when the name and id number are a pair on its list, else 0.
// Start: java -cp target/classes faceservice.FaceServer <port> <apiKey> <secretKey> <name,idNumber>...
package faceservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FaceServer {
    private final String apiKey;
    private final String secretKey;
    private final Collection<String> people;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private FaceServer(String apiKey, String secretKey, Collection<String> people) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.people = people;
    }

    /** Starts the service on the port (0: any free one); people holds "name,idNumber" pairs. */
    public static HttpServer start(int port, String apiKey, String secretKey, Collection<String> people) throws IOException {
        FaceServer face = new FaceServer(apiKey, secretKey, people);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth/2.0/token", exchange -> reply(exchange, face.token(form(exchange))));
        server.createContext("/face/verify", exchange -> reply(exchange, face.verify(form(exchange))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], Arrays.asList(args).subList(3, args.length));
        System.out.println("face service on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private String token(Map<String, String> form) {
        if (!apiKey.equals(form.get("client_id")) || !secretKey.equals(form.get("client_secret"))) {
            return error(401, "unknown client");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}";
    }

    private String verify(Map<String, String> form) {
        if (!tokens.contains(form.get("access_token"))) {
            return error(110, "access token invalid");
        }
        if (form.getOrDefault("image", "").isEmpty()) {
            return error(222, "image is empty");
        }
        boolean pair = people.contains(form.get("name") + "," + form.get("id_card_number"));
        return "{\"score\":" + (pair ? 100 : 0) + "}";
    }

    private static String error(int code, String message) {
        return "{\"error_code\":" + code + ",\"error_msg\":\"" + message + "\"}";
    }

    /** The fields of the query and of the form-encoded body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String field : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
