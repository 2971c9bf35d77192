/*
 * Holds the base URL and CIK for writes. The form-encoded media type and a single OkHttpClient are
 * shared by all instances, and clear() drops the per-instance values.
 */
package com.solsabex.hylink;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

final class MuranoRequest {
    public static interface MuranoCallback {
    }

    static final String logTag = "ag";

    static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Static, so all requests share one client and its connection pool.
     */
    static final OkHttpClient httpClient = new OkHttpClient();

    String baseUrl = null;

    String cik = null;

    public MuranoRequest(String baseUrl, String cik) {
        this.baseUrl = baseUrl;
        this.cik = cik;
    }

    public final void clear() {
        this.baseUrl = null;
        this.cik = null;
    }
}
