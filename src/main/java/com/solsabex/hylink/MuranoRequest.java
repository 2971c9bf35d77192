package com.solsabex.hylink;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

final class MuranoRequest {
    public static interface MuranoCallback {
    }

    static final String logTag = "ag";

    static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");

    static final OkHttpClient defaultBody = new OkHttpClient();

    String key = null;

    String value = null;

    public MuranoRequest(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final void clear() {
        this.key = null;
        this.value = null;
    }
}
