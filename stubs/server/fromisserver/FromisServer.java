/*
 * Stand-in for the app's server, which can't be had here. It serves a folder on 127.0.0.1: the
 * photo database (FROMIS/Fromis.db, with Last-Modified) and the photos under
 * /FROMIS/<yymmdd>/<key>.jpg and /media/<key>.jpg. It answers the delete request
 * GET /web/fromis_delete.php?id=...&url=... with 200 and records it as the line "id url" in
 * deletes.txt in that folder.
 *
 * Start: java stubs/server/fromisserver/FromisServer.java <folder> <port>
 */
package fromisserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class FromisServer {
    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " on http://127.0.0.1:" + args[1]);
    }

    /** Starts serving folder on 127.0.0.1:port; port 0 takes a free one (getAddress tells). */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/web/fromis_delete.php")) {
                    Map<String, String> query = new HashMap<>();
                    for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                        String[] parts = pair.split("=", 2);
                        query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
                    }
                    synchronized (FromisServer.class) {
                        Files.writeString(new File(folder, "deletes.txt").toPath(), query.get("id") + " " + query.get("url") + "\n",
                                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    }
                    exchange.sendResponseHeaders(200, -1);
                } else if (new File(folder, path).isFile()) {
                    File file = new File(folder, path);
                    exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                            .format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        // one thread a request: the app leaves some answers unread
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }
}
