package com.solsabex.hylink;

import java.util.Map;

/**
 * A ride-log reporter that HyDevice keeps while connected: report sends one log to its sink,
 * execute (on disconnect) closes the sink, after which reports are dropped
 */
class DeviceTask {

    private LogSink sink;

    DeviceTask(LogSink sink) {
        this.sink = sink;
    }

    final void report(Map<String, Object> keyValues) {
        if (sink != null) {
            sink.send(keyValues);
        }
    }

    final void execute() {
        if (sink != null) {
            sink.close();
            sink = null;
        }
    }
}
