package com.solsabex.hylink;

/**
 * Sends ride logs to analytics
 */
final class PollTask extends DeviceTask {

    PollTask() {
        super(new AnalyticsSink());
    }
}
