package com.solsabex.hylink;

import java.util.Map;

/**
 * A ride-log reporter that HyDevice keeps while connected: report sends one log to its sink,
 * execute (on disconnect) closes the sink, and HyDevice then drops the task
 */
class DeviceTask {

    private final LogSink sink;

    DeviceTask(LogSink sink) {
        this.sink = sink;
    }

    final void report(Map<String, Object> keyValues) {
        sink.send(keyValues);
    }

    final void execute() {
        sink.close();
    }
}
