package com.solsabex.hylink;

import android.util.Log;

import java.io.IOException;

final class MuranoWriteCallback implements b.g {
    private MuranoRequest.MuranoCallback callback;

    MuranoWriteCallback(MuranoRequest.MuranoCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void a(b.am response) {
        Log.i(MuranoRequest.logTag, "[Murano] writeData onResponse : " + response.toString());
    }

    @Override
    public final void a(IOException exception) {
        Log.w(MuranoRequest.logTag, "[Murano] writeData onFailure");
        exception.printStackTrace();
    }
}
