package com.solsabex.hylink;

final class MuranoRequest {
    public static interface MuranoCallback {
    }

    static final String logTag = "ag";

    static final b.ac formMediaType = b.ac.a("application/x-www-form-urlencoded");

    static final b.ae defaultBody = new b.ae();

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
