// Stand-in for the store's web server (the site's API, which can't be had here): a small HTTP
// server on 127.0.0.1 whose answers are computed from what the app sends and from a small data
// file of products and of signed-in push tokens (store-data.txt beside this file).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreServer {
    private final Path dataFile;
    private final Path picturesDir;
    private final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    public StoreServer(Path dataFile, Path picturesDir) {
        this.dataFile = dataFile;
        this.picturesDir = picturesDir;
    }

    /** Starts on a free port of 127.0.0.1. */
    public StoreServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The site's address, to be the app's siteUrl. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The devices registered through andropush_dm.cfm, as their query parameters. */
    public List<Map<String, String>> registrations() {
        return new ArrayList<>(registrations);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String[] requestedProduct = path.equals("getPI.cfm") ? product(query.get("vpp_id")) : null;
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("upload.cfm")) {
                reply(exchange, 200, "text/plain", describeParts(exchange));
            } else if (path.equals("bbappsA/")) {
                List<String> names = new ArrayList<>();
                for (String[] product : records("product")) {
                    names.add(product[2]);
                }
                reply(exchange, 200, "text/plain", String.join(",", names));
            } else if (path.equals("andropush_dm.cfm")) {
                registrations.add(query);
                reply(exchange, 200, "text/plain", "registered");
            } else if (path.equals("getSC.cfm")) {
                String status = "0||";
                for (String[] user : records("signedin")) {
                    if (user[1].equals(query.get("fbt"))) {
                        status = "1|" + user[2] + "|" + user[3];
                    }
                }
                reply(exchange, 200, "text/plain", status);
            } else if (requestedProduct != null) {
                reply(exchange, 200, "text/plain", productInfo(requestedProduct));
            } else if (path.startsWith("pictures/") && Files.isRegularFile(picturesDir.resolve(path.substring(9)))) {
                reply(exchange, 200, "image/png", Files.readAllBytes(picturesDir.resolve(path.substring(9))));
            } else if (path.equals("qrlink.cfm")) {
                reply(exchange, 200, "text/html", "<p>Scanned: " + escape(query.get("resultText")) + "</p>");
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    /** The data file's lines of one kind, split on "|". */
    private List<String[]> records(String kind) throws IOException {
        List<String[]> found = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (fields[0].equals(kind)) {
                found.add(fields);
            }
        }
        return found;
    }

    private String[] product(String id) throws IOException {
        for (String[] product : records("product")) {
            if (product[1].equals(id)) {
                return product;
            }
        }
        return null;
    }

    /** name|description|picture URLs joined by "*"|page link, each URL-encoded. */
    private String productInfo(String[] product) {
        List<String> pictures = new ArrayList<>();
        for (String picture : product[4].split(",")) {
            pictures.add(url() + "pictures/" + picture);
        }
        return encode(product[2]) + "|" + encode(product[3]) + "|" + encode(String.join("*", pictures))
                + "|" + encode(url() + product[5]);
    }

    /** Each part of a multipart body as "name=value", or "name=filename:size" for a file. */
    private String describeParts(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        StringBuilder parts = new StringBuilder();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            parts.append(name).append('=')
                    .append(fileName == null ? new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
                            : fileName + ":" + content.length())
                    .append('\n');
        }
        return parts.toString();
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(" " + name + "=\"");
        if (start < 0) {
            start = headers.indexOf(";" + name + "=\"");
        }
        if (start < 0) {
            return null;
        }
        start += name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
