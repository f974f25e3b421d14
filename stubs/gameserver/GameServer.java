/*
 * Stand-in for the game's server: users and records on 127.0.0.1:47050, purchase validation on
 * 127.0.0.1:47046. Accounts come from accounts.txt beside this file (login,password,city,valid);
 * records live in memory, the better score (the higher one, as Record.betterThan ranks them) per
 * level, mode, brand and model. Purchase validation always refuses.
 * Start: java stubs/gameserver/GameServer.java, or GameServer.start() and GameServer.stop().
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    private static final String[] RECORD_FIELDS = {"level", "time", "gameMode", "brand", "model", "score"};

    private static HttpServer users;
    private static HttpServer purchases;
    private static List<String[]> accounts;
    /**
     * login -> (level, mode, brand, model) -> record fields as raw JSON values.
     */
    private static Map<String, Map<String, Map<String, String>>> records;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Game server stand-in on 127.0.0.1:47050 (users, records) and 127.0.0.1:47046 (purchases)");
    }

    /**
     * Reads the accounts, forgets all records and starts listening.
     */
    public static void start() throws IOException {
        String source = System.getProperty("jdk.launcher.sourcefile");
        Path file = source != null ? Paths.get(source).resolveSibling("accounts.txt") : Paths.get("stubs/gameserver/accounts.txt");
        accounts = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                accounts.add(line.trim().split("\\s*,\\s*"));
            }
        }
        records = new LinkedHashMap<>();

        users = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 47050), 0);
        users.createContext("/api/users/auth", exchange -> {
            String[] account = account(exchange);
            send(exchange, 200, account == null ? "{\"login\":null,\"city\":null,\"valid\":false}"
                    : "{\"login\":" + quote(account[0]) + ",\"city\":" + quote(account[2]) + ",\"valid\":" + account[3] + "}");
        });
        users.createContext("/api/records", GameServer::records);
        users.start();

        purchases = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 47046), 0);
        purchases.createContext("/api/purchases/validate", exchange -> {
            exchange.getRequestBody().readAllBytes();
            send(exchange, 200, "{\"success\":false,\"message\":\"The purchase could not be validated.\"}");
        });
        purchases.start();
    }

    public static void stop() {
        users.stop(0);
        purchases.stop(0);
    }

    private static void records(HttpExchange exchange) throws IOException {
        String[] account = account(exchange);
        if (account == null) {
            send(exchange, 401, "{\"message\":\"Bad login or password.\"}");
            return;
        }
        Map<String, Map<String, String>> own = records.computeIfAbsent(account[0], login -> new LinkedHashMap<>());
        if (!exchange.getRequestMethod().equals("POST")) {
            List<String> list = new ArrayList<>();
            for (Map<String, String> record : own.values()) {
                List<String> fields = new ArrayList<>();
                record.forEach((name, value) -> fields.add("\"" + name + "\":" + value));
                list.add("{" + String.join(",", fields) + "}");
            }
            send(exchange, 200, "[" + String.join(",", list) + "]");
            return;
        }
        String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> record = new LinkedHashMap<>();
        for (String name : RECORD_FIELDS) {
            Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)").matcher(json);
            record.put(name, matcher.find() ? matcher.group(1) : "null");
        }
        String key = record.get("level") + record.get("gameMode") + record.get("brand") + record.get("model");
        Map<String, String> stored = own.get(key);
        if (stored == null || Long.parseLong(record.get("score")) > Long.parseLong(stored.get("score"))) {
            own.put(key, record);
            send(exchange, 200, "{\"success\":true,\"message\":\"Record published.\"}");
        } else {
            send(exchange, 200, "{\"success\":false,\"message\":\"The server already holds a record as good or better.\"}");
        }
    }

    /**
     * The account whose login and password the Basic Authorization header holds, or null.
     */
    private static String[] account(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String loginAndPassword = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        for (String[] account : accounts) {
            if (loginAndPassword.equals(account[0] + ":" + account[1])) {
                return account;
            }
        }
        return null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
