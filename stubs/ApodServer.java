/*
 * Stand-in for NASA's Astronomy Picture of the Day API, for running and testing the app here.
 * Run from the project's root: java stubs/ApodServer.java PORT
 *
 * GET /planetary/apod?api_key=KEY[&date=YYYY-MM-DD] answers the newest picture, or that day's,
 * from stubs/apod.tsv; GET /images/NAME serves the placeholder images of stubs/images/.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ApodServer {

    private static final Path DIR = Path.of("stubs");

    /** Each picture's columns by its date: title, copyright, image file, explanation. */
    private static final TreeMap<String, String[]> PICTURES = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("apod.tsv"), StandardCharsets.UTF_8)) {
            String[] columns = line.split("\t", -1);
            PICTURES.put(columns[0], columns);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/planetary/apod", ApodServer::apod);
        server.createContext("/images/", ApodServer::image);
        server.start();
        System.out.println("APOD stand-in listening on port " + server.getAddress().getPort());
    }

    private static void apod(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String date = query.get("date");
        String[] picture = date == null ? PICTURES.lastEntry().getValue() : PICTURES.get(date);
        if (query.get("api_key") == null) {
            send(exchange, 403, "{\"error\":{\"code\":\"API_KEY_MISSING\",\"message\":\"No api_key was supplied\"}}");
        } else if (picture == null) {
            send(exchange, 404, "{\"code\":404,\"msg\":\"No data available for date: " + json(date) + "\"}");
        } else {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + picture[3];
            send(exchange, 200, "{\"date\":\"" + picture[0] + "\",\"title\":\"" + json(picture[1]) + "\","
                    + (picture[2].isEmpty() ? "" : "\"copyright\":\"" + json(picture[2]) + "\",")
                    + "\"explanation\":\"" + json(picture[4]) + "\",\"media_type\":\"image\","
                    + "\"url\":\"" + json(url) + "\"}");
        }
    }

    private static void image(HttpExchange exchange) throws IOException {
        Path file = DIR.resolve("images").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "{\"code\":404,\"msg\":\"No such image\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        write(exchange, 200, Files.readAllBytes(file));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String json(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        write(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
