/*
 * Passes the RSSI value fixed at construction to HyLink.notifyRssiRead, with the dispatcher's
 * link, when run.
 */
package com.solsabex.hylink;

final class RssiReadRunnable implements Runnable {
    private DeviceEventDispatcher dispatcher;
    private HyDevice device;
    private int rssi;

    RssiReadRunnable(DeviceEventDispatcher dispatcher, HyDevice device, int rssi) {
        this.dispatcher = dispatcher;
        this.device = device;
        this.rssi = rssi;
    }

    public final void run() { HyLink.notifyRssiRead(this.dispatcher.link, this.rssi); }
}
