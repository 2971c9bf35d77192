/*
 * Int codes for the result of a scan request: 0 is STARTED, and 1 to 5 name the other results.
 */
package com.solsabex.hylink;

/**
 * Results of a scan request
 */
public final class ScanStatus {
    public static final int STARTED = 0;
    public static final int NO_TOKEN = 1;
    public static final int ALREADY_SCANNING = 2;
    public static final int NO_PERMISSION = 3;
    public static final int BLUETOOTH_OFF = 4;
    public static final int BLUETOOTH_UNAVAILABLE = 5;
}
