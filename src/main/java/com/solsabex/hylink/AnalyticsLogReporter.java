package com.solsabex.hylink;

/**
 * Sends ride logs to analytics
 */
final class AnalyticsLogReporter extends LogReporter {

    AnalyticsLogReporter() {
        super(new AnalyticsSink());
    }
}
