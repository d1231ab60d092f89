/*
 * Stand-in for NASA's Astronomy Picture of the Day API. From the project's root:
 * java stubs/ApodServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;

public class ApodServer {

    /** The columns of stubs/apod.tsv by date: date, title, copyright, image, explanation. */
    private static final TreeMap<String, String[]> PICTURES = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/apod.tsv"))) {
            PICTURES.put(line.substring(0, 10), line.split("\t", -1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/planetary/apod", ApodServer::apod);
        // GET /images/NAME: a placeholder image; an unknown name fails the request.
        server.createContext("/images/", exchange -> send(exchange, 200, "image/png",
                Files.readAllBytes(Path.of("stubs/images", Path.of(exchange.getRequestURI().getPath()).getFileName().toString()))));
        server.start();
    }

    /** GET /planetary/apod?api_key=KEY[&date=YYYY-MM-DD]: the newest picture, or that day's. */
    private static void apod(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String date = param(query, "date");
        // With no date the public APOD API returns today's picture; this stub returns the newest
        // date in stubs/apod.tsv, the map's last key, whatever today is.
        String[] picture = date == null ? PICTURES.lastEntry().getValue() : PICTURES.get(date);
        String json = "{\"code\":404,\"msg\":\"No data available for date: " + date + "\"}";
        int status = 404;
        if (param(query, "api_key") == null) {
            status = 403;
            json = "{\"error\":{\"code\":\"API_KEY_MISSING\"}}";
        } else if (picture != null) {
            status = 200;
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + picture[3];
            json = "{\"date\":\"" + picture[0] + "\",\"title\":\"" + quote(picture[1]) + "\","
                    + (picture[2].isEmpty() ? "" : "\"copyright\":\"" + quote(picture[2]) + "\",")
                    + "\"explanation\":\"" + quote(picture[4]) + "\",\"media_type\":\"image\",\"url\":\"" + url + "\"}";
        }
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String param(String query, String name) {
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
