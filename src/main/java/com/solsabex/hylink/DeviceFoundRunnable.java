/*
 * Carries a scan sighting to the main thread: HyLink.hasFoundDevice posts it when called off the
 * main looper, and run() reports the RSSI to listeners.
 */
package com.solsabex.hylink;

final class DeviceFoundRunnable implements Runnable {
    private HyLink link;
    private HyDevice device;
    private int rssi;

    DeviceFoundRunnable(HyLink link, HyDevice device, int rssi) {
        this.link = link;
        this.device = device;
        this.rssi = rssi;
    }

    @Override
    public final void run() {
        this.link.notifyRssi(this.device, this.rssi);
    }
}
