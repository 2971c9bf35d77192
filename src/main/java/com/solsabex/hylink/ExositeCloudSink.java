/*
 * Uploads event maps to an Exosite endpoint. The constructor builds a MuranoRequest from a set
 * base URL and the given value. send turns the map into a key=value&key=value form body and POSTs
 * it with the client's cik in the X-Exosite-CIK header, handing the response to a SinkCallback
 * wrapped in MuranoWriteCallback. close clears the client and drops it, so send must not run after
 * close, because send reads the client without a null check.
 */
package com.solsabex.hylink;

import android.net.Uri;

import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Exosite Cloud
 */
final class ExositeCloudSink implements LogSink {

    private MuranoRequest client;

    public ExositeCloudSink(String cik) {
        if (client != null) {
            // clear old client
            client.clear();
            client = null;
        }
        // build new client
        // base URL: system property "hylink.exosite.url", else the product's Exosite URL
        String baseUrl = System.getProperty("hylink.exosite.url", "https://YOUR_PRODUCT_ID.m2.exosite.io");
        client = new MuranoRequest(baseUrl, cik);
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
        // build form body: key=value&key=value, each key and value URL-encoded
        String body = "";
        for (Map.Entry<String, Object> entry : keyValues.entrySet()) {
            body = body + Uri.encode(entry.getKey()) + "=" + Uri.encode(String.valueOf(entry.getValue())) + "&";
        }
        // Drops the trailing "&"; e.g. {a=1, b=2} builds "a=1&b=2&" and becomes "a=1&b=2", with
        // pairs in the map's iteration order. An empty map leaves body empty and substring(0, -1)
        // then throws StringIndexOutOfBoundsException, so callers must pass at least one entry.
        body = body.substring(0, body.length() - 1);
        Request.Builder builder = new Request.Builder();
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
        HttpUrl httpUrl = HttpUrl.parse(url);
        // A URL that HttpUrl.parse cannot parse stops send with IllegalArgumentException before any
        // request is built.
        if (httpUrl == null) {
            throw new IllegalArgumentException("unexpected url: ".concat(String.valueOf(url)));
        }
        Request.Builder requestBuilder = builder.url(httpUrl)
                .method("POST", RequestBody.create(MuranoRequest.formMediaType, body))
                .addHeader("X-Exosite-CIK", client.cik)
                .addHeader("Accept", "application/x-www-form-urlencoded; charset=utf-8");
        // apply cache control
        String cacheControl = CacheControl.FORCE_NETWORK.toString();
        // Takes the one-argument Cache-Control call when FORCE_NETWORK's string is empty and the
        // two-argument call otherwise.
        Request request = (cacheControl.isEmpty()
                ? requestBuilder.removeHeader("Cache-Control")
                : requestBuilder.header("Cache-Control", cacheControl)).build();
        MuranoRequest.httpClient.newCall(request).enqueue(new MuranoWriteCallback(callback));
    }

}
