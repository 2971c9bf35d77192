/*
 * Copies each event map into a Properties built with the map's entry count as its capacity, then
 * tracks it under the name "BikeLogs". close does nothing, so the sink keeps no state between
 * sends.
 */
package com.solsabex.hylink;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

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
        Properties bundle = new Properties(keyValues.size());
        bundle.putAll(keyValues);
        // send bundle
        Analytics.with(HyLink.getInstance(null).contextRef.get()).track("BikeLogs", bundle);
    }

}
