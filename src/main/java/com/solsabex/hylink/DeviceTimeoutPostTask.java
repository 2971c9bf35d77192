/*
 * Main-thread half of a scan timeout: reports RSSI 0 for the device through the owning task's
 * HyLink, marking it as no longer seen.
 */
package com.solsabex.hylink;

final class DeviceTimeoutPostTask implements Runnable {
    private DeviceTimeoutTask task;
    private HyDevice device;

    DeviceTimeoutPostTask(DeviceTimeoutTask task, HyDevice device) {
        this.task = task;
        this.device = device;
    }

    @Override
    public final void run() {
        this.task.link.notifyRssi(this.device, 0);
    }
}
