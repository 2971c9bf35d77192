/*
 * Contract for event-log destinations: send delivers one key/value event and close releases the
 * destination.
 */
package com.solsabex.hylink;

import java.util.Map;

/**
 * pattern: Usage Sink
 */
interface LogSink {

    void close();

    void send(Map<String, Object> keyValues);

}
