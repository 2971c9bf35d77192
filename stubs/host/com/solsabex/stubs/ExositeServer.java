/*
 * Stand-in for the Exosite (Murano) cloud that ExositeCloudSink writes ride logs to. The real service
 * can't be reached here. This is a small HTTP server on loopback that takes
 * POST /onep:v1/stack/alias with a form body and an X-Exosite-CIK header, keeps what each CIK wrote
 * (in order), and gives the latest value of each alias back on GET /onep:v1/stack/alias for that CIK.
 * Run: java ... com.solsabex.stubs.ExositeServer [port], then point the app at it with
 * -Dhylink.exosite.url=http://127.0.0.1:<port>
 */
package com.solsabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExositeServer {

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> writes = new ConcurrentHashMap<>();

    public ExositeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/onep:v1/stack/alias", this::handle);
        server.start();
    }

    /** The base URL to give ExositeCloudSink. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every form body that the CIK wrote, oldest first. */
    public List<Map<String, String>> writes(String cik) {
        List<Map<String, String>> list = writes.get(cik);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String cik = exchange.getRequestHeaders().getFirst("X-Exosite-CIK");
        int status;
        String answer = "";
        if (cik == null || cik.isEmpty()) {
            status = 401;
        } else if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> values = parseForm(read(exchange.getRequestBody()));
            writes.computeIfAbsent(cik, k -> new ArrayList<Map<String, String>>()).add(values);
            status = 204;
        } else {
            Map<String, String> latest = new LinkedHashMap<>();
            for (Map<String, String> values : writes(cik)) {
                latest.putAll(values);
            }
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : latest.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(entry.getKey()).append('=').append(entry.getValue());
            }
            answer = body.toString();
            status = 200;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        ExositeServer server = new ExositeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Exosite stand-in on " + server.url() + " (set -Dhylink.exosite.url=" + server.url() + ")");
    }
}
