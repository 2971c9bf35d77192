/*
 * Callback created for each Exosite upload, holding the ExositeCloudSink that sent it.
 */
package com.solsabex.hylink;

final class SinkCallback implements MuranoRequest.MuranoCallback {

    private ExositeCloudSink sink;

    SinkCallback(ExositeCloudSink exositeSink) {
        this.sink = exositeSink;
    }

}
