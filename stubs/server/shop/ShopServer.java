/*
 * Stand-in for the shop's server (www.shop.example), which can't be had here. It answers the app's two
 * update-check URLs with the version and APK it was started with, and serves that APK's bytes.
 * Run:  java stubs/server/shop/ShopServer.java <port> <version> <apk file>
 * The app reaches it through the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ShopServer {

    public static HttpServer start(int port, final String version, final Path apk) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final String apkPath = "/apk/download/" + apk.getFileName();
        final String json = "{\"ret\": \"" + version + "\", \"url\": \"http://www.shop.example" + apkPath + "\"}";
        server.createContext("/", exchange -> {
            // Behind a proxy setting the request line carries the whole URL: route by its path.
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            if (path.equals("/customer/app/version/retrieve.jhtml") && query != null && query.startsWith("id=")
                    || path.equals("/apk/version/retrieve.jhtml") && "act=buyer".equals(query)) {
                send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(apkPath)) {
                send(exchange, 200, Files.readAllBytes(apk));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
        System.out.println("shop server on 127.0.0.1:" + server.getAddress().getPort());
    }
}
