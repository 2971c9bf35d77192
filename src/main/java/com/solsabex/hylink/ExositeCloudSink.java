/*
 * Uploads event maps to an Exosite endpoint. The constructor builds a MuranoRequest from a fixed
 * base URL and the given value. send turns the map into a key=value&key=value form body and POSTs
 * it with the client's cik in the X-Exosite-CIK header, handing the response to a SinkCallback
 * wrapped in MuranoHttpCallback. close clears the client and drops it, so send must not run after
 * close, because send reads the client without a null check.
 */
package com.solsabex.hylink;

import b.e;

import java.util.Map;

/**
 * Exosite Cloud
 */
final class ExositeCloudSink implements LogSink {

    private MuranoRequest client;

    public ExositeCloudSink(String value) {
        if (client != null) {
            // clear old client
            client.clear();
            client = null;
        }
        // build new client
        String key = "https://YOUR_PRODUCT_ID.m2.exosite.io";
        client = new MuranoRequest(key, value);
    }

    @Override
    public final void close() {
        if (client != null) {
            client.clear();
            client = null;
        }
    }

    @Override
    public final void send(Map<String, Object> keyValues) {
        // try to write to exosite
        MuranoRequest client = this.client;
        SinkCallback callback = new SinkCallback(this);
        // build form body: key=value&key=value
        String body = "";
        for (Map.Entry<String, Object> entry : keyValues.entrySet()) {
            body = body + entry.getKey() + "=" + entry.getValue() + "&";
        }
        // Drops the trailing "&"; e.g. {a=1, b=2} builds "a=1&b=2&" and becomes "a=1&b=2", with
        // pairs in the map's iteration order. An empty map leaves body empty and substring(0, -1)
        // then throws StringIndexOutOfBoundsException, so callers must pass at least one entry.
        body = body.substring(0, body.length() - 1);
        b.ai.a_2 builder = new b.ai.a_2();
        String url = client.baseUrl + "/onep:v1/stack/alias";
        if (url == null) {
            throw new NullPointerException("url == null");
        }
        // map websocket schemes to http(s)
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        b.aa httpUrl = b.aa.e(url);
        // A URL that b.aa.e cannot parse stops send with IllegalArgumentException before any
        // request is built.
        if (httpUrl == null) {
            throw new IllegalArgumentException("unexpected url: ".concat(String.valueOf(url)));
        }
        b.ai.a_2 requestBuilder = builder.a(httpUrl)
                .a("POST", b.aj.a(MuranoRequest.mediaType, body))
                .b("X-Exosite-CIK", client.cik)
                .b("Accept", "application/x-www-form-urlencoded; charset=utf-8");
        // apply cache control
        String cacheControl = e.a.toString();
        // Takes the one-argument Cache-Control call when e.a's string is empty and the
        // two-argument call otherwise.
        b.ai request = (cacheControl.isEmpty()
                ? requestBuilder.a("Cache-Control")
                : requestBuilder.a("Cache-Control", cacheControl)).a();
        MuranoRequest.httpClient.a(request).a(new MuranoHttpCallback(callback));
    }

}
