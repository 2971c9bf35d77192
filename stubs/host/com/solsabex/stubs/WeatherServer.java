/*
 * Stand-in for the two web services WeatherUtils calls, which can't be reached here: an
 * OpenWeatherMap-like GET /data/2.5/weather?units=metric&lat&lon&appid and a Google-geocoding-like
 * GET /maps/api/geocode/json?latlng&key. It is a small HTTP server on loopback answering from a small
 * table of places, each with its region name, temperature (degrees C) and weather icon code: the entry
 * nearest to the given point answers. A missing key or a point off the globe gets a 400 error answer.
 * Run: java ... com.solsabex.stubs.WeatherServer [port], then point the app at it with
 * -Ddynamo.weather.url=http://127.0.0.1:<port>/data/2.5/ -Ddynamo.geocode.url=http://127.0.0.1:<port>/maps/api/geocode/
 */
package com.solsabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class WeatherServer {

    /** region (administrative_area_level_1), latitude, longitude, temperature, icon */
    static final Object[][] PLACES = {
            {"Ile-de-France", 48.86, 2.35, 14, "03d"},
            {"Noord-Holland", 52.37, 4.90, 9, "10d"},
            {"Bayern", 48.14, 11.58, 6, "13d"},
            {"Andalucia", 37.39, -5.98, 24, "01d"},
            {"Taipei City", 25.03, 121.56, 27, "11d"},
    };

    private final HttpServer server;

    public WeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, true));
        server.createContext("/maps/api/geocode/json", exchange -> answer(exchange, false));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, boolean weather) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        double lat = Double.NaN;
        double lon = Double.NaN;
        try {
            if (weather) {
                lat = Double.parseDouble(query.get("lat"));
                lon = Double.parseDouble(query.get("lon"));
            } else {
                String[] latlng = query.get("latlng").split(",");
                lat = Double.parseDouble(latlng[0]);
                lon = Double.parseDouble(latlng[1]);
            }
        } catch (RuntimeException e) {
            // stays NaN: answered as an error below
        }
        String key = query.get(weather ? "appid" : "key");
        String body;
        int status = 200;
        if (key == null || key.isEmpty() || !(Math.abs(lat) <= 90) || !(Math.abs(lon) <= 180)) {
            status = 400;
            body = weather ? "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}"
                    : "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
        } else {
            Object[] place = nearest(lat, lon);
            body = weather
                    ? "{\"weather\":[{\"icon\":\"" + place[4] + "\"}],\"main\":{\"temp\":" + place[3] + "},\"name\":\"" + place[0] + "\"}"
                    : "{\"status\":\"OK\",\"results\":[{\"address_components\":[{\"long_name\":\"" + place[0]
                    + "\",\"types\":[\"administrative_area_level_1\",\"political\"]}]}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Object[] nearest(double lat, double lon) {
        Object[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double dLat = lat - (Double) place[1];
            double dLon = (lon - (Double) place[2]) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("Weather stand-in on " + server.url() + " (set -Ddynamo.weather.url=" + server.url()
                + "/data/2.5/ -Ddynamo.geocode.url=" + server.url() + "/maps/api/geocode/)");
    }
}
