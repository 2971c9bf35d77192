/*
 * Delays a connect result: when run, it passes the stored connected flag to the listener's
 * onConnectResult. Being a Runnable, it can be posted to a thread or handler.
 */
package com.solsabex.hylink;

final class ConnectResultRunnable implements Runnable {

    private boolean connected;
    private int code;
    private HyLink.ConnectListener callback;

    ConnectResultRunnable(HyLink.ConnectListener callback, boolean connected, int code) {
        this.callback = callback;
        this.connected = connected;
        this.code = code;
    }

    @Override
    public void run() {
        callback.onConnectResult(connected);
    }
}
