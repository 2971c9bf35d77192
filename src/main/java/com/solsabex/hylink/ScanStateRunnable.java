/*
 * Delays a scan-state notification: when run, it passes the stored enabled flag to the listener's
 * onScanStateChanged. Being a Runnable, it can be posted to a thread or handler.
 */
package com.solsabex.hylink;

final class ScanStateRunnable implements Runnable {

    private boolean enabled;
    private int code;
    private HyLink.ScanStateListener callback;

    ScanStateRunnable(HyLink.ScanStateListener callback, boolean enabled, int code) {
        this.callback = callback;
        this.enabled = enabled;
        this.code = code;
    }

    @Override
    public void run() {
        callback.onScanStateChanged(enabled);
    }
}
