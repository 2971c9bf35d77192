/*
 * Copies each event map into a com.d.a.ar built with the map's entry count as its capacity, then
 * passes it on under the name "BikeLogs". close does nothing, so the sink keeps no state between
 * sends.
 */
package com.solsabex.hylink;

import java.util.Map;

/**
 * Event sink
 * Data Format: [Key : Value]
 */
final class AnalyticsSink implements LogSink {

    public AnalyticsSink() {
    }

    @Override
    public void close() {
    }

    @Override
    public void send(Map<String, Object> keyValues) {
        // build bundle
        int capacity = keyValues.size();
        com.d.a.ar bundle = new com.d.a.ar(capacity);
        bundle.putAll(keyValues);
        // send bundle
        com.d.a.a_2.a().a("BikeLogs", bundle);
    }

}
