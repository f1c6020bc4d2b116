// Stand-in for the app's account and settings server, on this machine only.
// Run from the project's root: java stubs/server/ApiServer.java [port [vpnGroup [serverIp]]]
// /register makes a new account, /config serves stubs/server/config.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

public class ApiServer {
    public static void main(String[] args) throws IOException {
        start(args);
    }

    public static HttpServer start(String... args) throws IOException {
        String group = args.length > 1 ? args[1] : "free";
        String serverIp = args.length > 2 ? args[2] : "127.0.0.1";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 18580), 0);
        server.createContext("/register", exchange -> send(exchange, "{\"username\":\"user-" + UUID.randomUUID()
                + "\",\"vpnGroup\":\"" + group + "\",\"serverIp\":\"" + serverIp + "\"}"));
        server.createContext("/config", exchange -> send(exchange, Files.readString(Paths.get("stubs/server/config.json"))));
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
