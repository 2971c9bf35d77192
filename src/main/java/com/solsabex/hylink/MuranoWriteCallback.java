/*
 * OkHttp callback for write requests that only logs: the response summary on success, and a
 * warning plus stack trace on failure.
 */
package com.solsabex.hylink;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class MuranoWriteCallback implements Callback {
    private MuranoRequest.MuranoCallback callback;

    MuranoWriteCallback(MuranoRequest.MuranoCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on an OkHttp worker thread; non-2xx replies also arrive here, because OkHttp treats any
     * HTTP reply as a response.
     */
    @Override
    public final void onResponse(Call call, Response response) {
        Log.i(MuranoRequest.logTag, "[Murano] writeData onResponse : " + response.toString());
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        Log.w(MuranoRequest.logTag, "[Murano] writeData onFailure");
        exception.printStackTrace();
    }
}
