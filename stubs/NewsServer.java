/*
 * Stand-in for the news server that NewsDAO asks (news.example), which can't be had here. Run from
 * the project's root as `java stubs/NewsServer.java PORT`; the app reaches it as its HTTP proxy on
 * 127.0.0.1:PORT. GET /newsList?page=N (one-based) answers PAGE_SIZE items of stubs/news.jsonl
 * (one item a line) as {"items":[...]}, or 404 with a plain body past the last page; every path
 * under /thumbnails/ answers the placeholder stubs/thumbnail.png.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsServer {

    private static final int PAGE_SIZE = 5;
    private static final Pattern PAGE = Pattern.compile("(?:^|&)page=(\\d+)");

    public static void main(String[] args) throws IOException {
        List<String> items = Files.readAllLines(Path.of("stubs", "news.jsonl"), StandardCharsets.UTF_8);
        byte[] thumbnail = Files.readAllBytes(Path.of("stubs", "thumbnail.png"));

        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/newsList", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            Matcher matcher = PAGE.matcher(query == null ? "" : query);
            int from = matcher.find() ? (Integer.parseInt(matcher.group(1)) - 1) * PAGE_SIZE : -1;
            if (from < 0 || from >= items.size()) {
                reply(exchange, 404, "text/plain", "No such page".getBytes(StandardCharsets.UTF_8));
            } else {
                String page = String.join(",", items.subList(from, Math.min(from + PAGE_SIZE, items.size())));
                reply(exchange, 200, "application/json",
                        ("{\"items\":[" + page + "]}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/thumbnails/", exchange -> reply(exchange, 200, "image/png", thumbnail));
        server.start();
        System.out.println("News server stand-in on 127.0.0.1:" + args[0]);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
