package com.solsabex.hylink;

import java.util.Map;

/**
 * A ride-log reporter that HyDevice keeps while connected: report sends one log to its sink,
 * close (on disconnect) closes the sink, and HyDevice then drops the task
 */
class LogReporter {

    private final LogSink sink;

    LogReporter(LogSink sink) {
        this.sink = sink;
    }

    final void report(Map<String, Object> keyValues) {
        sink.send(keyValues);
    }

    final void close() {
        sink.close();
    }
}
