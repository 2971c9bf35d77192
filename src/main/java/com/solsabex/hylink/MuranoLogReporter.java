package com.solsabex.hylink;

/**
 * Sends ride logs to the Exosite (Murano) cloud under the bike's CIK
 */
final class MuranoLogReporter extends LogReporter {

    MuranoLogReporter(String cik) {
        super(new ExositeCloudSink(cik));
    }
}
