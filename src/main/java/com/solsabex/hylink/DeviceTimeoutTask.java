/*
 * Runs 10 seconds after a device's last scan sighting, as scheduled by HyLink. It looks the
 * address up again and skips it if it is no longer in the map. Otherwise it reports RSSI 0 on the
 * main thread, directly if already there and by posting otherwise.
 */
package com.solsabex.hylink;

import android.os.Looper;

final class DeviceTimeoutTask implements Runnable {
    final HyLink link;
    private String address;

    DeviceTimeoutTask(HyLink link, String address) {
        this.link = link;
        this.address = address;
    }

    @Override
    public final void run() {
        HyDevice device = this.link.devices.get(address);
        if (device != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.link.notifyRssi(device, 0);
                return;
            }
            this.link.mainHandler.post(new DeviceTimeoutPostTask(this, device));
        }
    }
}
